package com.pos.cupsealer.data.local.entity

/**
 * lineTotal is stored as given; nothing here ties it to unitPrice times quantity.
 */
data class TransactionItemEntity(
    val id: String,
    val transactionId: String,
    val productId: String?,
    val variantId: String?,
    val productNameSnapshot: String,
    val variantNameSnapshot: String?,
    val unitPrice: Double,
    val quantity: Int,
    val lineTotal: Double,
    val notes: String?
)
