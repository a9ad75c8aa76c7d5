/*
 * Room table product_variant with one row per variant, keyed by string id; productId has no
 * foreign key constraint.
 */
package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "product_variant")
data class ProductVariantEntity(
    @PrimaryKey val id: String,
    val productId: String,
    val name: String,
    val priceModifier: Double,
)
