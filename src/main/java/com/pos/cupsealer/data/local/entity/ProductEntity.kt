package com.pos.cupsealer.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table products; nullable categoryId has no foreign key constraint.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val categoryId: String?,
    @ColumnInfo(name = "productName") val name: String,
    val basePrice: Double,
    val sku: String?,
    val isActive: Boolean,
)
