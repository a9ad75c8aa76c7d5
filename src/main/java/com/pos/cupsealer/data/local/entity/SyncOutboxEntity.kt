/*
 * Room row for sync_outbox, pairing an entity type and id with a JSON payload, status and retry
 * count.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * lastError lives in the nullable errorMessage column.
 */
@Entity(tableName = "sync_outbox")
data class SyncOutboxEntity(
    @PrimaryKey val id: String,
    val entityType: String,
    val entityId: String,
    val payloadJson: String,
    val status: String,
    val retryCount: Int,
    @ColumnInfo(name = "errorMessage") val lastError: String?,
    val createdAt: Long,
    val updatedAt: Long
)
