package com.pos.cupsealer

import androidx.compose.runtime.State
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.SealerEvent
import kotlinx.coroutines.delay

suspend fun appendSealerEvent(
    outletId: String,
    repo: PosRepository,
    sealerEvents: State<List<SealerEvent>>
) {
    val nextSequence = (sealerEvents.value.firstOrNull()?.sequence ?: 0L) + 1L
    val cumulativeCount = (sealerEvents.value.firstOrNull()?.cumulativeCount ?: 0L) + 1L
    val logicalId = "ESP32-DEMO-01_$nextSequence"
    val event = SealerEvent(
        logicalId,
        "ESP32-DEMO-01",
        outletId,
        nextSequence,
        cumulativeCount,
        "SEAL_COMPLETED",
        (System.currentTimeMillis() % 1000000),
        System.currentTimeMillis(),
        integrityValid = true
    )
    repo.recordSealerEvent(event)
}

/** Time between two demo seal events. */
const val DEMO_EVENT_INTERVAL_MS = 2000L

/**
 * The demo event source: appends one seal event, then waits, until the coroutine is cancelled
 * (for the activity's scope, when the activity is destroyed).
 */
suspend fun collectSealerEvents(
    outletId: String,
    repo: PosRepository,
    sealerEvents: State<List<SealerEvent>>
) {
    while (true) {
        appendSealerEvent(outletId, repo, sealerEvents)
        delay(DEMO_EVENT_INTERVAL_MS)
    }
}
