/*
 * Defines the Room database for the point-of-sale data: ten entity tables, five DAO accessors, one
 * lazily built shared instance, and a suspend routine that writes a fixed starter catalog for an
 * outlet. The catalog is written in three batches (categories, then products, then variants), so
 * every row is inserted after the row whose id it points at. Callers get the database through
 * getInstance rather than by building it themselves.
 */
package com.pos.cupsealer.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.pos.cupsealer.data.local.dao.CashierShiftDao
import com.pos.cupsealer.data.local.dao.ProductDao
import com.pos.cupsealer.data.local.dao.SealerEventDao
import com.pos.cupsealer.data.local.dao.SyncOutboxDao
import com.pos.cupsealer.data.local.dao.TransactionDao
import com.pos.cupsealer.data.local.entity.CashierShiftEntity
import com.pos.cupsealer.data.local.entity.CategoryEntity
import com.pos.cupsealer.data.local.entity.ProductEntity
import com.pos.cupsealer.data.local.entity.ProductVariantEntity
import com.pos.cupsealer.data.local.entity.SealerDeviceEntity
import com.pos.cupsealer.data.local.entity.SealerEventEntity
import com.pos.cupsealer.data.local.entity.SyncOutboxEntity
import com.pos.cupsealer.data.local.entity.TransactionEntity
import com.pos.cupsealer.data.local.entity.TransactionItemEntity
import com.pos.cupsealer.data.local.entity.TransactionPaymentEntity
import java.util.UUID

@Database(
    entities = [
        CategoryEntity::class,
        ProductEntity::class,
        ProductVariantEntity::class,
        TransactionEntity::class,
        TransactionItemEntity::class,
        TransactionPaymentEntity::class,
        SealerDeviceEntity::class,
        SealerEventEntity::class,
        SyncOutboxEntity::class,
        CashierShiftEntity::class
    ],
    version = 1,
    exportSchema = false
)
/**
 * Room generates the concrete subclass and the DAO implementations at build time; version 1 is the
 * schema version that the destructive fallback below is checked against.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun productDao(): ProductDao
    abstract fun transactionDao(): TransactionDao
    abstract fun sealerEventDao(): SealerEventDao
    abstract fun syncOutboxDao(): SyncOutboxDao
    abstract fun cashierShiftDao(): CashierShiftDao

    companion object {
        /**
         * Volatile makes a value written under the lock visible to other threads that read
         * INSTANCE on the unlocked fast path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null
        /**
         * The file name on device, so renaming it makes Room open a new, empty database instead of
         * the existing one.
         */
        const val DATABASE_NAME = "pos_cupsealer.db"

        /**
         * Returns one shared instance. MainActivity seeds the catalog, once, while the outlet has
         * no product.
         */
        fun getInstance(context: Context): AppDatabase {
            // When INSTANCE is already set it is returned without locking; otherwise the build
            // runs while holding the companion object's lock.
            return INSTANCE ?: synchronized(this) {
                // The application context is used so the database does not keep the caller's
                // Activity alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    DATABASE_NAME
                )
                .fallbackToDestructiveMigration()
                .build()
                // Stores the new instance so later calls return it straight from the fast path.
                INSTANCE = instance
                instance
            }
        }

        // Seeds the default catalog: categories, products and their variants
        const val DEFAULT_OUTLET_ID = "ad11fea8-65dd-422a-bc19-64915b11a9c8"

        /**
         * Suspends while the DAO inserts run, so it must be called from a coroutine. Category and
         * product ids are fixed strings, but each variant gets a fresh random UUID, so running it
         * again adds another set of variant rows rather than matching the earlier ones.
         */
        suspend fun seedInitialCatalog(db: AppDatabase, outletId: String = DEFAULT_OUTLET_ID) {
            val productDao = db.productDao()

            // Categories
            val catTea = CategoryEntity("cat-tea", outletId, "Artisan Tea & Boba", 1)
            // The fourth argument rises 1, 2, 3 in the same order the categories are listed.
            val catCoffee = CategoryEntity("cat-coffee", outletId, "Signature Coffee", 2)
            val catMilk = CategoryEntity("cat-milk", outletId, "Fresh Milk & Chocolate", 3)

            productDao.insertCategories(listOf(catTea, catCoffee, catMilk))

            // Products
            val p1 = ProductEntity("prod-1", outletId, catTea.id, "Brown Sugar Boba Milk Tea", 22000.0, "BOBA-01", true)
            val p2 = ProductEntity("prod-2", outletId, catTea.id, "Jasmine Green Tea with Cheese", 18000.0, "TEA-02", true)
            val p3 = ProductEntity("prod-3", outletId, catCoffee.id, "Kopi Susu Gula Aren", 20000.0, "COF-01", true)
            val p4 = ProductEntity("prod-4", outletId, catCoffee.id, "Americano Iced", 16000.0, "COF-02", true)
            val p5 = ProductEntity("prod-5", outletId, catMilk.id, "Belgian Dark Chocolate", 24000.0, "MLK-01", true)
            val p6 = ProductEntity("prod-6", outletId, catMilk.id, "Matcha Latte", 23000.0, "MLK-02", true)

            // Products reference catTea.id, catCoffee.id or catMilk.id, so this insert follows the
            // category insert.
            productDao.insertProducts(listOf(p1, p2, p3, p4, p5, p6))

            // Variants
            val variants = listOf(
                ProductVariantEntity(UUID.randomUUID().toString(), p1.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p1.id, "Large (22 oz)", 4000.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p2.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p2.id, "Large (22 oz)", 4000.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p3.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p3.id, "Large (22 oz)", 5000.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p4.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p5.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p5.id, "Large (22 oz)", 5000.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p6.id, "Reguler (16 oz)", 0.0),
                ProductVariantEntity(UUID.randomUUID().toString(), p6.id, "Large (22 oz)", 5000.0)
            )
            // Eleven variants for six products: prod-4 has only a regular size; each of the others
            // has a regular at 0.0 and a large at 4000.0 or 5000.0.
            productDao.insertVariants(variants)
        }
    }
}
