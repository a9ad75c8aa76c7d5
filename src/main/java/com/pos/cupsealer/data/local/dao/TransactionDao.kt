/*
 * Saves sales transactions with their items and payments, and reads them back with full details.
 * insertFullTransaction writes all three tables in one database transaction. The shift totals and
 * the cup count only include COMPLETED rows, and voiding only changes COMPLETED rows, so once a
 * sale is voided it drops out of those totals.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.pos.cupsealer.data.local.entity.TransactionEntity
import com.pos.cupsealer.data.local.entity.TransactionItemEntity
import com.pos.cupsealer.data.local.entity.TransactionPaymentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: TransactionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(items: List<TransactionItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPayments(payments: List<TransactionPaymentEntity>)

    /**
     * Room runs this body as one transaction, so if inserting the items or the payments throws,
     * the transaction row is rolled back too.
     */
    @Transaction
    suspend fun insertFullTransaction(
        transaction: TransactionEntity,
        items: List<TransactionItemEntity>,
        payments: List<TransactionPaymentEntity>
    ) {
        insertTransaction(transaction)
        insertItems(items)
        insertPayments(payments)
    }

    /**
     * Returns null when no transaction has this id.
     */
    @Transaction
    @Query("SELECT * FROM transactions WHERE id = :transactionId")
    suspend fun getTransactionById(transactionId: String): TransactionWithDetails?

    @Transaction
    @Query("""
        SELECT * FROM transactions 
        WHERE outletId = :outletId 
        ORDER BY createdAt DESC
    """)
    fun getTransactions(outletId: String): Flow<List<TransactionWithDetails>>

    @Query("""
        SELECT COUNT(*) FROM transactions 
        WHERE shiftId = :shiftId AND status = 'COMPLETED'
    """)
    /**
     * Only COMPLETED transactions are counted, so voided sales are left out.
     */
    suspend fun getShiftTransactionCount(shiftId: String): Int

    @Query("""
        SELECT SUM(totalAmount) FROM transactions 
        WHERE shiftId = :shiftId AND status = 'COMPLETED'
    """)
    /**
     * SUM over no rows gives NULL, so this returns null rather than 0 when the shift has no
     * completed sales.
     */
    suspend fun getShiftCompletedRevenue(shiftId: String): Double?

    @Query("""
        UPDATE transactions 
        SET status = 'VOIDED',
            note = :reason,
            voidedBy = :voidedBy,
            updatedAt = strftime('%s', 'now') * 1000
        WHERE id = :transactionId AND status = 'COMPLETED'
    """)
    /**
     * strftime('%s','now') gives whole Unix seconds, and multiplying by 1000 turns that into
     * milliseconds, so the last three digits are always zero. The status condition means a missing
     * id or an already voided sale changes nothing.
     */
    suspend fun voidTransaction(transactionId: String, reason: String, voidedBy: String)

    /**
     * Adds up item quantities on COMPLETED sales created between startTime and endTime, both
     * inclusive. It keeps items whose category or name contains "cup", or whose name contains
     * "sealable". SQLite LIKE ignores ASCII case, so "Iced Cup Tea" matches; for example, two such
     * items with quantities 2 and 3 give 5. COALESCE turns an empty result into 0.
     */
    @Query("""
        SELECT COALESCE(SUM(ti.quantity), 0)
        FROM transaction_items ti
        INNER JOIN transactions t ON ti.transactionId = t.id
        WHERE t.outletId = :outletId
          AND t.status = 'COMPLETED'
          AND t.createdAt BETWEEN :startTime AND :endTime
          AND (ti.categorySnapshot LIKE '%cup%' OR ti.productNameSnapshot LIKE '%cup%' OR ti.productNameSnapshot LIKE '%sealable%')
    """)
    suspend fun getCompletedCupItemsCount(
        outletId: String,
        startTime: Long,
        endTime: Long
    ): Int
}
