/*
 * Shows the transaction history as a navigation destination: the class is itself a composable
 * content lambda that ignores its animation scope and back-stack entry and passes the current
 * transaction list to HistoryScreen. Back pops the navigation stack, and a void request launches a
 * coroutine in the activity's lifecycle scope that asks the repository to void the transaction
 * under the active cashier's name.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.ui.history.HistoryScreen
import kotlinx.coroutines.launch

class HistoryRoute(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val repo: PosRepository,
    private val transactions: State<List<PosTransaction>>,
    private val activeCashierName: MutableState<String>
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HistoryScreen(
            transactions = transactions.value,
            onNavigateBack = { navController.popBackStack() },
            onVoidTransaction = { txId: String, reason: String, pin: String ->
                activity.lifecycleScope.launch {
                    // The cashier name is read when the coroutine runs, not when the screen was
                    // composed, so a later cashier change is picked up.
                    repo.voidTransaction(txId, reason, activeCashierName.value)
                }
            }
        )
    }
}
