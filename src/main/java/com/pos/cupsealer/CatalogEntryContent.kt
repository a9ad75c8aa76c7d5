/*
 * Wires the catalog screen destination to shared app state. The product, category, outbox-count,
 * syncing and Bluetooth states are read through delegates, so any change to them recomposes the
 * screen. The cart is a snapshot list passed in by the caller and changed in place by the
 * product-click callback. A click merges into the cart line with the same product and variant, or
 * else appends a new one. The remaining callbacks start an immediate sync or navigate to another
 * destination.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.sync.CloudSyncManager
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.domain.model.Category
import com.pos.cupsealer.domain.model.Product
import com.pos.cupsealer.ui.catalog.CatalogScreen
import com.pos.cupsealer.ui.navigation.Screen

class CatalogEntryContent(
    private val cartItems: SnapshotStateList<CartItem>,
    private val cumulativeCount: Long,
    private val syncManager: CloudSyncManager,
    private val navController: NavHostController,
    private val products: State<List<Product>>,
    private val categories: State<List<Category>>,
    private val pendingOutboxCount: State<Int>,
    private val isSyncing: State<Boolean>,
    private val bleConnected: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                val productList by products
                val catList by categories
                val pendingCount by pendingOutboxCount
                val syncing by isSyncing
                val bleActive by bleConnected

                CatalogScreen(
                    products = productList,
                    categories = catList,
                    cartItems = cartItems,
                    pendingOutboxCount = pendingCount,
                    isSyncing = syncing,
                    bleConnected = bleActive,
                    cumulativeCount = cumulativeCount,
                    onProductClick = { product, variant ->
                        val existingIdx = cartItems.indexOfFirst { it.product.id == product.id && it.selectedVariant?.id == variant?.id }
                        if (existingIdx != -1) {
                            val current = cartItems[existingIdx]
                            // Storing a copy through the index setter records the change in the
                            // snapshot list. For example, a line for product p with variant v at
                            // quantity 2 becomes quantity 3.
                            cartItems[existingIdx] = current.copy(quantity = current.quantity + 1)
                        } else {
                            // Variant ids compare as nullable values, so a product clicked without
                            // a variant merges only with a line that also has no variant.
                            // Otherwise a new line starts at quantity 1.
                            cartItems.add(CartItem(product = product, selectedVariant = variant, quantity = 1))
                        }
                    },
                    onSyncOutletClick = { syncManager.triggerImmediateSync() },
                    onNavigateCart = { navController.navigate(Screen.Cart.route) },
                    onNavigateSealer = { navController.navigate(Screen.Sealer.route) },
                    onNavigateHistory = { navController.navigate(Screen.History.route) },
                    onNavigateShiftCash = { navController.navigate(Screen.Shift.route) },
                    onNavigateAnalytics = { navController.navigate(Screen.Analytics.route) }
                )
            }
}
