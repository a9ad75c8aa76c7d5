/*
 * Room data-access interface for the cashier_shifts table, scoped by outlet. An outlet's open
 * shift can be watched as a Flow that emits again when the table changes, or read once from a
 * coroutine. Shifts are written by an insert that replaces a row on key conflict, or by an update
 * of a row that already exists.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pos.cupsealer.data.local.entity.CashierShiftEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CashierShiftDao {
    /**
     * LIMIT 1 has no ORDER BY, so if an outlet has more than one OPEN row, which one is returned
     * is not defined; the Flow emits null when no shift is open.
     */
    @Query("SELECT * FROM cashier_shifts WHERE outletId = :outletId AND status = 'OPEN' LIMIT 1")
    fun getCurrentOpenShift(outletId: String): Flow<CashierShiftEntity?>

    @Query("SELECT * FROM cashier_shifts WHERE outletId = :outletId AND status = 'OPEN' LIMIT 1")
    suspend fun getCurrentOpenShiftSync(outletId: String): CashierShiftEntity?

    @Query("SELECT * FROM cashier_shifts WHERE id = :id")
    suspend fun getShiftById(id: String): CashierShiftEntity?

    @Query("SELECT * FROM cashier_shifts WHERE outletId = :outletId ORDER BY openedAt DESC LIMIT 7")
    fun getRecentShifts(outletId: String): Flow<List<CashierShiftEntity>>

    /**
     * REPLACE deletes any row with the same primary key and inserts this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertShift(shift: CashierShiftEntity)

    @Update
    suspend fun updateShift(shift: CashierShiftEntity)
}
