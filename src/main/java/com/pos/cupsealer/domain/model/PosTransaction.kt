/*
 * Holds one sale as read-only values: amounts, cashier, status and void details, with its item
 * lines and payments, and counts derived from the lines.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

/**
 * Defaults are evaluated at each construction, so id gets a new random UUID string and createdAt
 * the current epoch milliseconds.
 */
data class PosTransaction(
    val id: String = UUID.randomUUID().toString(),
    val outletId: String,
    val shiftId: String?,
    val cashierId: String,
    val cashierName: String,
    val receiptNumber: String,
    val subtotal: Double,
    val discountAmount: Double = 0.0,
    val taxAmount: Double = 0.0,
    val totalAmount: Double,
    val status: TransactionStatus = TransactionStatus.COMPLETED,
    val voidReason: String? = null,
    val voidedBy: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val items: List<TransactionItem> = emptyList(),
    val payments: List<TransactionPayment> = emptyList()
) {
    /** The number of item lines. */
    val itemCount: Int
        get() = items.size

    /** Units across the lines: the cups the sealer handles. */
    val unitCount: Int
        get() = items.sumOf { it.quantity }
}
