/*
 * Supplies the sealer destination's content by passing SealerScreen the connection flag, the fixed
 * cumulative count and the current event list. Its three callbacks flip the shared flag, start
 * event collection for the outlet, and pop the back stack.
 */
package com.pos.cupsealer

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.SealerEvent
import com.pos.cupsealer.ui.sealer.SealerScreen
import kotlinx.coroutines.launch

internal class SealerRouteContent(
    private val cumulativeCount: Long,
    private val activity: MainActivity,
    private val sealerEvents: State<List<SealerEvent>>,
    private val repo: PosRepository,
    private val navController: NavHostController,
    private val bleConnected: MutableState<Boolean>,
    private val outletId: String,
) {
    /**
     * Pressing the connect button only flips the local connection state shown in the UI.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        SealerScreen(
            bleConnected = bleConnected.value,
            cumulativeCount = cumulativeCount,
            events = sealerEvents.value,
            onToggleConnection = remember { { bleConnected.value = !bleConnected.value } },
            onStartDemoEvents = remember(activity, sealerEvents, repo) {
                {
                    // Running in the activity's lifecycleScope keeps collection going after this
                    // screen is left, until the activity is destroyed, and each press starts one
                    // more coroutine.
                    activity.lifecycleScope.launch {
                        collectSealerEvents(outletId, repo, sealerEvents)
                    }
                    // launch returns a Job, so this Unit gives the lambda a () -> Unit type.
                    Unit
                }
            },
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }
}
