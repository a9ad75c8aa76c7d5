package com.pos.cupsealer.data.local.entity

/**
 * cashTendered, changeDue and referenceNumber may be null; nothing here relates change to amount.
 */
data class TransactionPaymentEntity(
    val id: String,
    val transactionId: String,
    val paymentMethod: String,
    val amount: Double,
    val cashTendered: Double?,
    val changeDue: Double?,
    val referenceNumber: String?
)
