/*
 * Serves as the main selling screen. The top bar has a sync button with a badge for pending outbox
 * entries and a spinner while syncing, plus links to the other screens. A status row shows the
 * sealer connection, the cumulative seal count and the outbox count. Category chips filter the
 * product list locally. Tapping a product either reports it at once or first opens a variant
 * dialog, and both paths end in onProductClick. The bottom bar sums the cart and leads to it.
 */
package com.pos.cupsealer.ui.catalog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.domain.model.Category
import com.pos.cupsealer.domain.model.Product
import com.pos.cupsealer.domain.model.ProductVariant
import com.pos.cupsealer.ui.rupiah

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CatalogScreen(
    products: List<Product>,
    categories: List<Category>,
    cartItems: List<CartItem>,
    pendingOutboxCount: Int,
    isSyncing: Boolean,
    bleConnected: Boolean,
    cumulativeCount: Long,
    onProductClick: (Product, ProductVariant?) -> Unit,
    onSyncOutletClick: () -> Unit,
    onNavigateCart: () -> Unit,
    onNavigateSealer: () -> Unit,
    onNavigateHistory: () -> Unit,
    onNavigateShiftCash: () -> Unit,
    onNavigateAnalytics: () -> Unit
) {
    // null shows every category.
    var selectedCategoryId by remember { mutableStateOf<String?>(null) }
    // While non-null, the variant dialog for this product is shown. Picking a variant, dismissing
    // the dialog or cancelling sets it back to null.
    var variantProduct by remember { mutableStateOf<Product?>(null) }
    // If the selected category vanishes from the list, its id stays selected. No chip then looks
    // selected and no product matches until "Semua" is tapped.
    val shownProducts = products.filter { selectedCategoryId == null || it.categoryId == selectedCategoryId }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Katalog Kasir", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onSyncOutletClick) {
                        // The badge appears only when at least one entry is pending.
                        BadgedBox(badge = { if (pendingOutboxCount > 0) Badge { Text("$pendingOutboxCount") } }) {
                            // The spinner replaces the icon while a sync runs, but the button can
                            // still be tapped.
                            if (isSyncing) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                            else Icon(Icons.Default.Sync, contentDescription = "Sinkron")
                        }
                    }
                    IconButton(onClick = onNavigateSealer) { Icon(Icons.Default.Bluetooth, contentDescription = "Sealer") }
                    IconButton(onClick = onNavigateHistory) { Icon(Icons.Default.History, contentDescription = "Riwayat") }
                    IconButton(onClick = onNavigateShiftCash) { Icon(Icons.Default.AccessTime, contentDescription = "Shift") }
                    IconButton(onClick = onNavigateAnalytics) { Icon(Icons.Default.BarChart, contentDescription = "Laporan") }
                }
            )
        },
        bottomBar = {
            Surface(color = MaterialTheme.colorScheme.primaryContainer) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column {
                        // Counts cart lines, not the quantities within them: three cups of one
                        // product show as 1 item.
                        Text("${cartItems.size} item di keranjang", fontSize = 13.sp)
                        // Sums the line totals before any discount.
                        Text(rupiah(cartItems.sumOf { it.lineTotal }), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    }
                    Button(onClick = onNavigateCart) { Text("Keranjang") }
                }
            }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp)) {
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                // The label and its colour both follow the connection flag passed in.
                Text(
                    if (bleConnected) "Sealer terhubung" else "Sealer terputus",
                    fontSize = 13.sp,
                    color = if (bleConnected) Color(0xFF2E7D32) else Color(0xFFC62828)
                )
                // Shows the running total the caller reads from its newest sealer event.
                Text("Total seal: $cumulativeCount", fontSize = 13.sp)
                Text("Antrian sinkron: $pendingOutboxCount", fontSize = 13.sp)
            }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // Clears the filter, so every product is shown again.
                    FilterChip(selected = selectedCategoryId == null, onClick = { selectedCategoryId = null }, label = { Text("Semua") })
                }
                // A chip is selected when its id equals the stored category id.
                items(categories) { category ->
                    FilterChip(
                        selected = selectedCategoryId == category.id,
                        onClick = { selectedCategoryId = category.id },
                        label = { Text(category.name) }
                    )
                }
            }
            LazyColumn(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(shownProducts) { product ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable {
                            // A product with variants asks which one before it is added.
                            if (product.variants.isEmpty()) onProductClick(product, null) else variantProduct = product
                        },
                        shape = RoundedCornerShape(12.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            Text(product.name, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            // Shows the base price only. Variant price changes appear in the
                            // dialog.
                            Text(rupiah(product.basePrice), color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold, so the dialog lies over the catalog.
    variantProduct?.let { product ->
        AlertDialog(
            onDismissRequest = { variantProduct = null },
            title = { Text(product.name) },
            text = {
                Column {
                    // Each option shows the base price plus the variant's modifier, so 15000 plus
                    // 3000 reads Rp 18.000. Tapping an option closes the dialog before it reports
                    // the choice.
                    product.variants.forEach { variant ->
                        TextButton(
                            onClick = { variantProduct = null; onProductClick(product, variant) },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("${variant.name} — ${rupiah(product.basePrice + variant.priceModifier)}") }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { variantProduct = null }) { Text("Batal") } }
        )
    }
}
