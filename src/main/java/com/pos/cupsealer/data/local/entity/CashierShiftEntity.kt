package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table cashier_shifts, keyed by string id; closedAt, actualCash and cashDifference are
 * nullable columns.
 */
@Entity(tableName = "cashier_shifts")
data class CashierShiftEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val cashierId: String,
    val cashierName: String,
    val openedAt: Long,
    val closedAt: Long?,
    val startingCash: Double,
    val expectedCash: Double,
    val actualCash: Double?,
    val cashDifference: Double?,
    val notes: String?,
    val status: String
)
