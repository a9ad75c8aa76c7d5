/*
 * Room row for sealer_events: one device event per row, keyed by its String id.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Queries must use the column names sequenceNumber and sealedAt, not the property names sequence
 * and occurredAt.
 */
@Entity(tableName = "sealer_events")
data class SealerEventEntity(
    @PrimaryKey val id: String,
    val deviceId: String,
    val outletId: String,
    @ColumnInfo(name = "sequenceNumber") val sequence: Long,
    val cumulativeCount: Long,
    val eventType: String,
    val deviceUptimeMs: Long,
    @ColumnInfo(name = "sealedAt") val occurredAt: Long,
    val timeQuality: String,
    val isSimulated: Boolean
)
