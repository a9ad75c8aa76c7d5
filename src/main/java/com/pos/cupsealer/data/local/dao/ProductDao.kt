/*
 * Reads and rewrites an outlet's catalogue of categories, products and product variants. Products
 * come back with their variants attached through ProductWithVariants, as Flows that emit again
 * when the tables change. The clear and insert calls are separate and not wrapped in one
 * transaction here, so a caller replacing a catalogue runs the clears before the inserts.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pos.cupsealer.data.local.entity.CategoryEntity
import com.pos.cupsealer.data.local.entity.ProductEntity
import com.pos.cupsealer.data.local.entity.ProductVariantEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    @Transaction
    @Query("SELECT * FROM products WHERE outletId = :outletId ORDER BY productName ASC")
    fun getProductsWithVariants(outletId: String): Flow<List<ProductWithVariants>>

    /**
     * Categories with the same displayOrder are then sorted alphabetically by name.
     */
    @Query("SELECT * FROM categories WHERE outletId = :outletId ORDER BY displayOrder ASC, name ASC")
    fun getCategories(outletId: String): Flow<List<CategoryEntity>>

    /**
     * This query deletes only products rows; it does not touch variant rows.
     */
    @Query("DELETE FROM products WHERE outletId = :outletId")
    suspend fun clearProducts(outletId: String)

    @Query("DELETE FROM categories WHERE outletId = :outletId")
    suspend fun clearCategories(outletId: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProducts(products: List<ProductEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(categories: List<CategoryEntity>)

    /**
     * A variant whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertVariants(variants: List<ProductVariantEntity>)

    /** Returns one product of the outlet, or null if it has none. */
    @Query("SELECT * FROM products WHERE outletId = :outletId LIMIT 1")
    suspend fun getFirstProduct(outletId: String): ProductEntity?
}
