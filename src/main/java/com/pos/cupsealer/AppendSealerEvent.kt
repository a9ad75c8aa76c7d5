package com.pos.cupsealer

import androidx.compose.runtime.State
import com.pos.cupsealer.data.repository.PosRepository
import com.pos.cupsealer.domain.model.SealerEvent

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
