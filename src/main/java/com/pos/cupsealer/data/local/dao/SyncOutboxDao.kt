/*
 * Queue of items waiting to be synced. PENDING and FAILED items are read oldest first, in batches.
 * On success an item is deleted through markCompleted; otherwise updateStatus records its new
 * status and error. FAILED items stay in the selection, so they are read again by later batches.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.pos.cupsealer.data.local.entity.SyncOutboxEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SyncOutboxDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueue(item: SyncOutboxEntity)

    /**
     * Rows are ordered by createdAt ascending, and a batch holds 25 rows unless the caller sets
     * batchSize.
     */
    @Query("SELECT * FROM sync_outbox WHERE status IN ('PENDING', 'FAILED') ORDER BY createdAt ASC LIMIT :batchSize")
    suspend fun getPendingItems(batchSize: Int = 25): List<SyncOutboxEntity>

    @Query("UPDATE sync_outbox SET status = :status, errorMessage = :error, updatedAt = :updatedAt WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, error: String, updatedAt: Long = System.currentTimeMillis())

    /**
     * Deletes the row, so a completed item leaves nothing behind in the outbox.
     */
    @Query("DELETE FROM sync_outbox WHERE id = :id")
    suspend fun markCompleted(id: String)

    /**
     * Uses the same status filter as getPendingItems, so it counts every row a batch could pick
     * up.
     */
    @Query("SELECT COUNT(*) FROM sync_outbox WHERE status IN ('PENDING', 'FAILED')")
    fun getPendingCount(): Flow<Int>
}
