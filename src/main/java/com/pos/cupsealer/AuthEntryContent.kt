/*
 * Shows the login screen as a navigation destination and handles a successful login. The screen
 * gets the current shift state. On success, the cashier name goes into shared state. A coroutine
 * in the activity's lifecycle scope then opens a shift only if none is open, and navigates to the
 * catalog.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.CashierShift
import com.pos.cupsealer.ui.auth.AuthScreen
import com.pos.cupsealer.ui.navigation.Screen
import java.util.UUID
import kotlinx.coroutines.launch

class AuthEntryContent(
    private val activity: MainActivity,
    private val currentShift: State<CashierShift?>,
    private val repo: PosRepository,
    private val navController: NavHostController,
    private val activeCashierName: MutableState<String>,
    private val outletId: String,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
                val shiftVal by currentShift
                // Kirim state shift kasir ke layar login
                AuthScreen(currentOpenedShift = shiftVal, onLoginSuccess = { username, startingBalance ->
                    activeCashierName.value = username
                    // Buka shift baru sesaat setelah login bila belum ada shift aktif
                    activity.lifecycleScope.launch {
                        // The shift is read from the shared state here, so an already open shift
                        // is kept and only a missing one leads to a new shift with a random UUID.
                        if (shiftVal == null) {
                            val shiftId = UUID.randomUUID().toString()
                            // Runs before navigate in the same coroutine, so the catalog opens
                            // only after this call returns.
                            repo.openShift(outletId, shiftId, username, startingBalance)
                        }
                        navController.navigate(Screen.Catalog.route) {
                            // Inclusive removes the login destination itself, so pressing back
                            // from the catalog does not return to login.
                            popUpTo(Screen.Auth.route) { inclusive = true }
                        }
                    }
                })
            }
}
