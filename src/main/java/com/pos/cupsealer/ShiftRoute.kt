/*
 * Shows the current cashier shift as a navigation destination, implemented as a composable content
 * lambda that passes the shift state's current value to ShiftScreen. Closing a shift launches a
 * coroutine in the activity's lifecycle scope that first waits for the repository to close the
 * shift and only then navigates to the login route.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.CashierShift
import com.pos.cupsealer.ui.navigation.Screen
import com.pos.cupsealer.ui.shift.ShiftScreen
import kotlinx.coroutines.launch

class ShiftRoute(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val currentShift: State<CashierShift?>,
    private val repo: PosRepository
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ShiftScreen(
            currentShift = currentShift.value,
            onNavigateBack = { navController.popBackStack() },
            onCloseShift = { actualCash: Double, notes: String? ->
                activity.lifecycleScope.launch {
                    // With no open shift (null state or null id), the repository call is skipped,
                    // but navigation to login still happens.
                    currentShift.value?.id?.let { id ->
                        repo.closeShift(id, actualCash, notes)
                    }
                    // After closing the shift, return to the login screen and drop the catalog from the back stack
                    navController.navigate(Screen.Auth.route) {
                        popUpTo(Screen.Catalog.route) { inclusive = true }
                    }
                }
            }
        )
    }
}
