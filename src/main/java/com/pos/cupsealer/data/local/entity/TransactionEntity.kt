/*
 * Room row for transactions: one receipt per row, amounts held as Double, keyed by String id.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * voidReason maps to the column note, and updatedAt defaults to null when not passed.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val shiftId: String?,
    val cashierId: String,
    val cashierName: String,
    val receiptNumber: String,
    val subtotal: Double,
    val discountAmount: Double,
    val taxAmount: Double,
    val totalAmount: Double,
    val status: String,
    @ColumnInfo(name = "note") val voidReason: String?,
    val voidedBy: String?,
    val createdAt: Long,
    val updatedAt: Long? = null
)
