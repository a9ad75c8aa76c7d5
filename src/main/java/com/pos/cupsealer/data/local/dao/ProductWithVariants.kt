/*
 * Pairs one product row with every variant row whose productId equals the product's id. Room fills
 * the list, and the list is empty when the product has no variants.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Embedded
import androidx.room.Relation
import com.pos.cupsealer.data.local.entity.ProductEntity
import com.pos.cupsealer.data.local.entity.ProductVariantEntity

data class ProductWithVariants(
    @Embedded val product: ProductEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "productId"
    )
    val variants: List<ProductVariantEntity>
)
