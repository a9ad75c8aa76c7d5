/*
 * A cart line whose unit price and line total are computed on each read rather than stored.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class CartItem(
    val cartItemId: String = UUID.randomUUID().toString(),
    val product: Product,
    val selectedVariant: ProductVariant? = null,
    val quantity: Int = 1,
    val notes: String = ""
) {
    val unitPrice: Double
        get() = product.basePrice + (selectedVariant?.priceModifier ?: 0.0)

    /**
     * Base 10.0 with a 2.5 modifier (0.0 when no variant) and quantity 3 gives 12.5 × 3 = 37.5.
     */
    val lineTotal: Double
        get() = unitPrice * quantity
}
