/*
 * Defines a Room table row for one transaction line, linked to its transaction only through the
 * plain transactionId string.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No foreign key is declared, and lineTotal is stored as given rather than derived here.
 */
@Entity(tableName = "transaction_items")
data class TransactionItemEntity(
    @PrimaryKey val id: String,
    val transactionId: String,
    val productId: String?,
    val variantId: String?,
    val productNameSnapshot: String,
    val variantNameSnapshot: String?,
    val unitPrice: Double,
    val quantity: Int,
    val lineTotal: Double,
    val notes: String?,
    val categorySnapshot: String? = null
)
