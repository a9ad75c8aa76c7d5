/*
 * An outlet's product with base price, optional category and SKU, an active flag and variants; id
 * defaults to a random UUID.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class Product(
    val id: String = UUID.randomUUID().toString(),
    val outletId: String,
    val categoryId: String?,
    val name: String,
    val basePrice: Double,
    val sku: String? = null,
    val isActive: Boolean = true,
    val variants: List<ProductVariant> = emptyList()
)
