/*
 * A named option of one product, whose priceModifier defaults to zero.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class ProductVariant(
    val id: String = UUID.randomUUID().toString(),
    val productId: String,
    val name: String,
    val priceModifier: Double = 0.0
)
