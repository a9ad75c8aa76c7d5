/*
 * Defines a Room table row for one payment, tied to a transaction by transactionId.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With no unique index on transactionId, one transaction can hold several payment rows.
 */
@Entity(tableName = "transaction_payments")
data class TransactionPaymentEntity(
    @PrimaryKey val id: String,
    val transactionId: String,
    val paymentMethod: String,
    val amount: Double,
    val cashTendered: Double?,
    val changeDue: Double?,
    val referenceNumber: String?
)
