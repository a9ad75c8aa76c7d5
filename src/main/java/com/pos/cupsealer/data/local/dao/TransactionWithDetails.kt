/*
 * Holds one transaction row with its item and payment rows. Room fills each list from the rows
 * whose transactionId equals the transaction's id. The queries that return this type in
 * TransactionDao carry @Transaction, so the three reads see the same data.
 */
package com.pos.cupsealer.data.local.dao

import androidx.room.Embedded
import androidx.room.Relation
import com.pos.cupsealer.data.local.entity.TransactionEntity
import com.pos.cupsealer.data.local.entity.TransactionItemEntity
import com.pos.cupsealer.data.local.entity.TransactionPaymentEntity

data class TransactionWithDetails(
    @Embedded val transaction: TransactionEntity,
    @Relation(parentColumn = "id", entityColumn = "transactionId")
    val items: List<TransactionItemEntity>,
    @Relation(parentColumn = "id", entityColumn = "transactionId")
    val payments: List<TransactionPaymentEntity>
)
