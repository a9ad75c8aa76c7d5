/*
 * Holds one sale line: names are stored beside nullable product and variant ids, and lineTotal is
 * kept as given, not computed from unitPrice times quantity.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class TransactionItem(
    val id: String = UUID.randomUUID().toString(),
    val transactionId: String,
    val productId: String?,
    val variantId: String?,
    val productNameSnapshot: String,
    val variantNameSnapshot: String?,
    val unitPrice: Double,
    val quantity: Int,
    val lineTotal: Double,
    val notes: String? = null,
)
