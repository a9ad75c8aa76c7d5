/*
 * Stores seal events reported by sealer devices, and the devices themselves, per outlet. Events
 * are inserted with conflicts ignored, so a repeated event leaves the stored row as it was. The
 * per-device maximum sequence and cumulative count let a caller see the last values recorded for a
 * device. Recent events, event counts and devices can be observed as Flows.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.pos.cupsealer.data.local.entity.SealerDeviceEntity
import com.pos.cupsealer.data.local.entity.SealerEventEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SealerEventDao {
    /**
     * Returns the new rowid, or -1 when the insert is skipped because of a conflict.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertEvent(event: SealerEventEntity): Long

    /**
     * Inserts a new device, or updates the existing row that has the same primary key.
     */
    @Upsert
    suspend fun upsertDevice(device: SealerDeviceEntity)

    @Query("SELECT * FROM sealer_events WHERE outletId = :outletId ORDER BY sealedAt DESC LIMIT :limit")
    fun getRecentEvents(outletId: String, limit: Int = 50): Flow<List<SealerEventEntity>>

    /**
     * Both bounds are inclusive, so an event sealed exactly at endTime is counted.
     */
    @Query("SELECT COUNT(*) FROM sealer_events WHERE outletId = :outletId AND sealedAt >= :startTime AND sealedAt <= :endTime")
    fun getEventCountBetween(outletId: String, startTime: Long, endTime: Long): Flow<Int>

    @Query("SELECT * FROM sealer_devices WHERE outletId = :outletId")
    fun getDevices(outletId: String): Flow<List<SealerDeviceEntity>>

    /**
     * Returns null when the device has no events stored.
     */
    @Query("SELECT MAX(sequenceNumber) FROM sealer_events WHERE deviceId = :deviceId")
    suspend fun getMaxSequence(deviceId: String): Long?

    @Query("SELECT MAX(cumulativeCount) FROM sealer_events WHERE deviceId = :deviceId")
    suspend fun getMaxCumulativeCount(deviceId: String): Long?

    @Query("SELECT * FROM sealer_events WHERE outletId = :outletId AND sealedAt > :sinceTimestamp ORDER BY sealedAt ASC")
    suspend fun getEventsSince(outletId: String, sinceTimestamp: Long): List<SealerEventEntity>
}
