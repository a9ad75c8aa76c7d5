package com.pos.cupsealer.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room table categories, keyed by string id; no foreign key constrains outletId.
 */
@Entity(tableName = "categories")
data class CategoryEntity(
    @PrimaryKey val id: String,
    val outletId: String,
    val name: String,
    @ColumnInfo(name = "displayOrder") val sortOrder: Int,
)
