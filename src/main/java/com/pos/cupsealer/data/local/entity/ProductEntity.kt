package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table product; nullable categoryId has no foreign key constraint.
 */
@Entity(tableName = "product")
data class ProductEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val categoryId: String?,
    val name: String,
    val basePrice: Double,
    val sku: String?,
    val isActive: Boolean,
)
