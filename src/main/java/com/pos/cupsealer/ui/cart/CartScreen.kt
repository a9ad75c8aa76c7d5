/*
 * Lists the cart's lines with quantity controls, takes a free-text discount, and shows the
 * subtotal, discount and total. The screen never changes the cart itself. Each action goes to a
 * callback, and the caller's list change recomposes this screen. Only the parsed discount leaves
 * the screen, through onCheckout.
 */
package com.pos.cupsealer.ui.cart

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.ui.BackTopBar
import com.pos.cupsealer.ui.TotalRow
import com.pos.cupsealer.ui.rupiah

@Composable
fun CartScreen(
    cartItems: List<CartItem>,
    onQuantityChange: (CartItem, Int) -> Unit,
    onRemove: (CartItem) -> Unit,
    onClearCart: () -> Unit,
    onBack: () -> Unit,
    onCheckout: (Double) -> Unit
) {
    // Kept as raw text so that partial input such as "1." stays editable.
    var discountText by remember { mutableStateOf("") }
    // Text that is no number counts as no discount.
    val discount = discountText.toDoubleOrNull() ?: 0.0
    val subtotal = cartItems.sumOf { it.lineTotal }
    // A discount larger than the subtotal gives a total of zero: 20000 with a 25000 discount is Rp
    // 0. The Diskon row still shows the 25000.
    val total = (subtotal - discount).coerceAtLeast(0.0)

    Scaffold(
        topBar = {
            BackTopBar("Keranjang", onBack) { TextButton(onClick = onClearCart, enabled = cartItems.isNotEmpty()) { Text("Kosongkan") } }
        }
    ) { paddingValues ->
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The empty message is an item in the same lazy list, so it takes the list's
                // weighted space.
                if (cartItems.isEmpty()) item { Text("Keranjang kosong", color = MaterialTheme.colorScheme.outline) }
                items(cartItems) { item ->
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(item.product.name, fontWeight = FontWeight.SemiBold)
                                item.selectedVariant?.let { Text(it.name, fontSize = 12.sp) }
                                Text("@ ${rupiah(item.unitPrice)}", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                            }
                            // Going below 1 removes the line.
                            IconButton(onClick = { if (item.quantity > 1) onQuantityChange(item, item.quantity - 1) else onRemove(item) }) {
                                Icon(Icons.Default.Remove, contentDescription = "Kurangi")
                            }
                            Text("${item.quantity}", fontWeight = FontWeight.Bold)
                            // The quantity has no upper bound here.
                            IconButton(onClick = { onQuantityChange(item, item.quantity + 1) }) {
                                Icon(Icons.Default.Add, contentDescription = "Tambah")
                            }
                            // Removes the whole line at once, whatever its quantity.
                            IconButton(onClick = { onRemove(item) }) { Icon(Icons.Default.Delete, contentDescription = "Hapus") }
                        }
                    }
                }
            }
            // Every keystroke recomputes the discount and all three totals below it.
            OutlinedTextField(
                value = discountText,
                onValueChange = { discountText = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Diskon (Rp)") },
                singleLine = true
            )
            TotalRow("Subtotal", rupiah(subtotal))
            TotalRow("Diskon", rupiah(discount))
            HorizontalDivider()
            TotalRow("Total", rupiah(total))
            // Passes the discount as parsed, not the capped total. The button stays disabled while
            // the cart has no lines.
            Button(
                onClick = { onCheckout(discount) },
                enabled = cartItems.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) { Text("Bayar", fontWeight = FontWeight.Bold) }
        }
    }
}
