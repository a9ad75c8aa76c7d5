package com.pos.cupsealer.domain.model

/**
 * One seal-completion event from the cup sealer device.
 */
data class SealerEvent(
    val id: String,
    val deviceId: String,
    val outletId: String,
    val sequence: Long,
    /** Running total of seal events reported for the device. */
    val cumulativeCount: Long,
    val eventType: String = "SEAL_COMPLETED",
    val deviceUptimeMs: Long = 0,
    /** Wall-clock ms since epoch when the event occurred. */
    val occurredAt: Long = System.currentTimeMillis(),
    val timeQuality: String = "PHONE_SYNCED",
    val isSimulated: Boolean = false,
    /** No column stores it. */
    val integrityValid: Boolean = true,
)
