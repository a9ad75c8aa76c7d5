package com.pos.cupsealer.data.local.entity

/**
 * Equality covers every field, so two events sharing an id can still compare unequal.
 */
data class SealerEventEntity(
    val id: String,
    val deviceId: String,
    val outletId: String,
    val sequence: Long,
    val cumulativeCount: Long,
    val eventType: String,
    val deviceUptimeMs: Long,
    val occurredAt: Long,
    val timeQuality: String,
    val isSimulated: Boolean
)
