/*
 * Turns the current cart into a completed sale. On pay, it totals the cart and builds one
 * transaction, one item row per cart line and a single payment. It records them, then resets the
 * shared cart and discount and returns to the catalog. The cart contents and discount come from
 * state shared with the cart route. When a shift is open, the shift state supplies the shift and
 * cashier fields.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.domain.model.CashierShift
import com.pos.cupsealer.domain.model.PaymentMethod
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.TransactionItem
import com.pos.cupsealer.domain.model.TransactionPayment
import com.pos.cupsealer.domain.model.TransactionStatus
import com.pos.cupsealer.ui.checkout.CheckoutScreen
import com.pos.cupsealer.ui.navigation.Screen
import java.util.UUID
import kotlinx.coroutines.launch

/** Checkout composable. */
internal class CheckoutRoute(
    private val cartItems: SnapshotStateList<CartItem>,
    private val navController: NavHostController,
    private val currentShift: State<CashierShift?>,
    private val activity: MainActivity,
    private val repository: PosRepository,
    private val appliedDiscount: MutableState<Double>,
    private val outletId: String,
    private val activeCashierName: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // This is read during composition, so the screen shows the discount the cart route stored
        // just before navigating here.
        val discount = appliedDiscount.value
        val onBack = remember<() -> Unit>(navController) { { navController.popBackStack() } }
        val onPay =
            remember(currentShift, activity, repository, navController) {
                { method: PaymentMethod, cashTendered: Double?, changeDue: Double?, refNumber: String? ->
                    val subtotal = cartItems.sumOf { it.lineTotal }
                    // The discount can be larger than the subtotal. For example, a subtotal of 8.0
                    // with a discount of 10.0 gives a total of 0.0, while discountAmount below
                    // still records the full 10.0.
                    val total = (subtotal - appliedDiscount.value).coerceAtLeast(0.0)
                    val txId = UUID.randomUUID().toString()
                    // Only the last six digits of the epoch milliseconds are kept, without zero
                    // padding. A clock value ending in 004321 gives INV-4321.
                    val receiptNum = "INV-${System.currentTimeMillis() % 1_000_000}"
                    val transaction =
                        PosTransaction(
                            id = txId,
                            outletId = outletId,
                            shiftId = currentShift.value?.id,
                            cashierId = currentShift.value?.cashierId ?: "cashier-001",
                            cashierName = currentShift.value?.cashierName ?: activeCashierName.value,
                            receiptNumber = receiptNum,
                            subtotal = subtotal,
                            discountAmount = appliedDiscount.value,
                            taxAmount = 0.0,
                            totalAmount = total,
                            status = TransactionStatus.COMPLETED,
                            createdAt = System.currentTimeMillis(),
                        )
                    // These rows are built before the coroutine starts, so they capture the cart
                    // as it was when pay was pressed. Each row gets its own id, is linked to txId
                    // and keeps snapshots of the product and variant names.
                    val txItems =
                        cartItems.map { cItem ->
                            TransactionItem(
                                id = UUID.randomUUID().toString(),
                                transactionId = txId,
                                productId = cItem.product.id,
                                variantId = cItem.selectedVariant?.id,
                                productNameSnapshot = cItem.product.name,
                                variantNameSnapshot = cItem.selectedVariant?.name,
                                unitPrice = cItem.unitPrice,
                                quantity = cItem.quantity,
                                lineTotal = cItem.lineTotal,
                            )
                        }
                    // One payment covers the whole total with the chosen method. Cash tendered,
                    // change due and the reference number are passed through exactly as the screen
                    // supplied them.
                    val txPayments =
                        listOf(
                            TransactionPayment(
                                id = UUID.randomUUID().toString(),
                                transactionId = txId,
                                paymentMethod = method,
                                amount = total,
                                cashTendered = cashTendered,
                                changeDue = changeDue,
                                referenceNumber = refNumber,
                            ),
                        )
                    // This runs on the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed first. Clearing and navigation run only after
                    // recordTransaction returns, so if it throws, the cart and discount stay as
                    // they were.
                    activity.lifecycleScope.launch {
                        repository.recordTransaction(transaction, txItems, txPayments)
                        cartItems.clear()
                        appliedDiscount.value = 0.0
                        // popUpTo with inclusive removes the existing catalog entry and everything
                        // above it. The new catalog entry becomes the top, and cart and checkout
                        // are gone from the back stack.
                        navController.navigate(Screen.Catalog.route) {
                            popUpTo(Screen.Catalog.route) { inclusive = true }
                        }
                    }
                    // This makes the lambda return Unit instead of the launched Job.
                    Unit
                }
            }
        CheckoutScreen(
            cartItems = cartItems,
            discountAmount = discount,
            onBack = onBack,
            onPay = onPay,
        )
    }
}
