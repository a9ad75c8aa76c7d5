package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table sealer_devices; both version columns are nullable, lastSeenAt is not.
 */
@Entity(tableName = "sealer_devices")
data class SealerDeviceEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val displayName: String,
    val hardwareVersion: String?,
    val firmwareVersion: String?,
    val lastSeenAt: Long,
    val isActive: Boolean,
)
