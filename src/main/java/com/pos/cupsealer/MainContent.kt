/*
 * Collects one outlet's repository flows as Compose state, holds the session state that no
 * repository stores, and hands both to a navigation graph that starts at the login screen. The
 * cart, discount, cashier name and sealer flag live here rather than inside a destination, so
 * several routes share the same objects. The cart is shared by catalog, cart and checkout, and the
 * discount by cart and checkout. The cashier name goes to login, checkout and history, and the
 * sealer flag to catalog and sealer. Each destination builds its route object and calls it with
 * the destination's scope and back-stack entry.
 */
package com.pos.cupsealer

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pos.cupsealer.data.local.AppDatabase
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.data.sync.CloudSyncManager
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.ui.navigation.Screen

/**
 * The app's state and its navigation graph. The flows are remembered so recomposition keeps
 * collecting the same ones, and each destination builds its route class from the current values.
 */
@Composable
fun mainContent(repo: PosRepository, syncManager: CloudSyncManager, activity: MainActivity) {
    // Every per-outlet query below uses this one id; only the outbox count is read without it.
    val outletId = AppDatabase.DEFAULT_OUTLET_ID
    // Until a flow first emits, its screens see an empty list, and the shift below is null, so the
    // first frames can show no data.
    val products = remember { repo.getProducts(outletId) }.collectAsState(initial = emptyList())
    val categories = remember { repo.getCategories(outletId) }.collectAsState(initial = emptyList())
    val transactions = remember { repo.getTransactions(outletId) }.collectAsState(initial = emptyList())
    val sealerEvents = remember { repo.getRecentSealerEvents(outletId) }.collectAsState(initial = emptyList())
    val currentShift = remember { repo.getCurrentOpenShift(outletId) }.collectAsState(initial = null)
    val pendingOutboxCount = remember { repo.getPendingOutboxCount() }.collectAsState(initial = 0)
    // No initial value is given here, so the manager's flow supplies its own current value.
    val isSyncing = syncManager.isSyncing.collectAsState()

    // Held above the graph, so the cart survives moving between catalog, cart and checkout. As a
    // snapshot list, each add, change or removal recomposes every screen that reads it.
    val cartItems = remember { mutableStateListOf<CartItem>() }
    // Written by the cart route and read by checkout.
    val appliedDiscount = remember { mutableStateOf(0.0) }
    val activeCashierName = remember { mutableStateOf("") }
    // Kept only in memory, and starts false each time this composition is created.
    val bleConnected = remember { mutableStateOf(false) }
    // The newest event comes first; its running total is the count the screens show.
    val cumulativeCount = { sealerEvents.value.firstOrNull()?.cumulativeCount ?: 0L }

    val navController = rememberNavController()
    MaterialTheme {
        NavHost(navController = navController, startDestination = Screen.Auth.route) {
            composable(Screen.Auth.route) {
                AuthEntryContent(activity, currentShift, repo, navController, activeCashierName, outletId)(this, it)
            }
            composable(Screen.Catalog.route) {
                // cumulativeCount() is called when this destination composes, so the screen gets a
                // plain number that refreshes whenever the events flow emits.
                CatalogEntryContent(
                    cartItems, cumulativeCount(), syncManager, navController, products, categories,
                    pendingOutboxCount, isSyncing, bleConnected,
                )(this, it)
            }
            composable(Screen.Cart.route) { CartRoute(cartItems, navController, appliedDiscount)(this, it) }
            composable(Screen.Checkout.route) {
                CheckoutRoute(
                    cartItems, navController, currentShift, activity, repo, appliedDiscount, outletId,
                    activeCashierName,
                )(this, it)
            }
            composable(Screen.History.route) {
                HistoryRoute(navController, activity, repo, transactions, activeCashierName)(this, it)
            }
            composable(Screen.Shift.route) { ShiftRoute(navController, activity, currentShift, repo)(this, it) }
            composable(Screen.Analytics.route) {
                AnalyticsRouteContent(navController, transactions, sealerEvents)(this, it)
            }
            composable(Screen.Sealer.route) {
                SealerRouteContent(
                    cumulativeCount(), activity, sealerEvents, repo, navController, bleConnected, outletId,
                )(this, it)
            }
        }
    }
}
