/*
 * Payment linked to a transaction by transactionId; a fresh random UUID string is the default id,
 * and the optional fields default to null.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class TransactionPayment(
    val id: String = UUID.randomUUID().toString(),
    val transactionId: String,
    val paymentMethod: PaymentMethod,
    val amount: Double,
    val cashTendered: Double? = null,
    val changeDue: Double? = null,
    val referenceNumber: String? = null
)
