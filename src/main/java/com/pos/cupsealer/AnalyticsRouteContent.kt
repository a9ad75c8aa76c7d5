/*
 * Supplies the analytics destination's content, reading the current transaction and sealer-event
 * lists from their State holders on each composition and passing them to AnalyticsScreen.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.SealerEvent
import com.pos.cupsealer.ui.analytics.AnalyticsScreen

internal class AnalyticsRouteContent(
    private val navController: NavHostController,
    private val transactions: State<List<PosTransaction>>,
    private val sealerEvents: State<List<SealerEvent>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        AnalyticsScreen(
            transactions = transactions.value,
            events = sealerEvents.value,
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
