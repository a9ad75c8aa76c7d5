package com.pos.cupsealer.data.local.entity

/**
 * Amounts are Double, so 0.1 plus 0.2 gives 0.30000000000000004, not exactly 0.3.
 */
data class TransactionEntity(
    val id: String,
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
    val voidReason: String?,
    val voidedBy: String?,
    val createdAt: Long
)
