package com.pos.cupsealer.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table category, keyed by string id; no foreign key constrains outletId.
 */
@Entity(tableName = "category")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val name: String,
    val sortOrder: Int,
)
