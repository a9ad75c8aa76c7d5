/*
 * Connects the cart screen to a cart list and a discount state that are shared with checkout.
 * Quantity edits, removals and clearing all change the snapshot list directly. Checkout first
 * stores the chosen discount, then moves to the checkout route.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.ui.cart.CartScreen
import com.pos.cupsealer.ui.navigation.Screen

/** Cart composable. */
internal class CartRoute(
    private val cartItems: SnapshotStateList<CartItem>,
    private val navController: NavHostController,
    private val appliedDiscount: MutableState<Double>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The item is found by equality. If it is no longer in the list, indexOf returns -1 and
        // the change is dropped. Otherwise the entry is replaced with a copy, so anything
        // observing the snapshot list sees a new element.
        val onQuantityChange = remember {
            { item: CartItem, newQty: Int ->
                val index = cartItems.indexOf(item)
                if (index >= 0) cartItems[index] = item.copy(quantity = newQty)
            }
        }
        val onRemove = remember<(CartItem) -> Unit> {
            { item: CartItem -> cartItems.remove(item) }
        }
        val onClear = remember {
            { cartItems.clear() }
        }
        val onBack = remember<() -> Unit>(navController) {
            { navController.popBackStack() }
        }
        val onCheckout = remember(navController) {
            { discount: Double ->
                appliedDiscount.value = discount
                navController.navigate(Screen.Checkout.route)
            }
        }
        CartScreen(
            cartItems = cartItems,
            onQuantityChange = onQuantityChange,
            onRemove = onRemove,
            onClearCart = onClear,
            onBack = onBack,
            onCheckout = onCheckout,
        )
    }
}
