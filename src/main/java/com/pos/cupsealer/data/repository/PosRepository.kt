/*
 * Reads the point-of-sale catalog, cashier shifts, transactions and sealer events from the DAOs in
 * AppDatabase and maps each entity to its domain model inside a Flow, so callers see updates as
 * the stored data changes. Shift closes, transactions, voids and new sealer events are written
 * locally first. Each write then gets a JSON payload queued as a PENDING outbox row with
 * retryCount 0. The local-then-outbox order means an outbox row always follows a completed local
 * write. Enum fields are stored as their name strings and turned back into enums with valueOf when
 * read.
 */
package com.pos.cupsealer.data.repository

import com.pos.cupsealer.data.local.AppDatabase
import com.pos.cupsealer.data.local.entity.CashierShiftEntity
import com.pos.cupsealer.data.local.entity.SealerEventEntity
import com.pos.cupsealer.data.local.entity.SyncOutboxEntity
import com.pos.cupsealer.data.local.entity.TransactionEntity
import com.pos.cupsealer.data.local.entity.TransactionItemEntity
import com.pos.cupsealer.data.local.entity.TransactionPaymentEntity
import com.pos.cupsealer.data.sync.CloudSyncManager
import com.pos.cupsealer.domain.model.CashierShift
import com.pos.cupsealer.domain.model.Category
import com.pos.cupsealer.domain.model.PaymentMethod
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.Product
import com.pos.cupsealer.domain.model.ProductVariant
import com.pos.cupsealer.domain.model.SealerEvent
import com.pos.cupsealer.domain.model.ShiftStatus
import com.pos.cupsealer.domain.model.TransactionItem
import com.pos.cupsealer.domain.model.TransactionPayment
import com.pos.cupsealer.domain.model.TransactionStatus

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import org.json.JSONArray
import org.json.JSONObject

/**
 * syncManager is optional: when it is null, outbox rows are still queued but no immediate sync is
 * requested.
 */
class PosRepository(
    private val database: AppDatabase,
    private val syncManager: CloudSyncManager? = null
) {

    // Catalog
    fun getCategories(outletId: String): Flow<List<Category>> =
        database.productDao().getCategories(outletId).map { list ->
            list.map { Category(it.id, it.outletId, it.name, it.sortOrder) }
        }

    /**
     * Each product is loaded together with its variants; variants keep only a priceModifier, and
     * no final price is computed here.
     */
    fun getProducts(outletId: String): Flow<List<Product>> =
        database.productDao().getProductsWithVariants(outletId).map { list ->
            list.map { pWithV ->
                Product(
                    id = pWithV.product.id,
                    outletId = pWithV.product.outletId,
                    categoryId = pWithV.product.categoryId,
                    name = pWithV.product.name,
                    basePrice = pWithV.product.basePrice,
                    sku = pWithV.product.sku,
                    isActive = pWithV.product.isActive,
                    variants = pWithV.variants.map {
                        // Arguments are positional, so they must stay in the same order as
                        // ProductVariant's constructor parameters.
                        ProductVariant(it.id, it.productId, it.name, it.priceModifier)
                    }
                )
            }
        }

    // Shifts
    fun getCurrentOpenShift(outletId: String): Flow<CashierShift?> =
        database.cashierShiftDao().getCurrentOpenShift(outletId).map { entity ->
            entity?.let {
                // ShiftStatus.valueOf throws IllegalArgumentException if the stored status string
                // does not exactly match a constant name; openShift and closeShift store
                // status.name, so their rows read back.
                CashierShift(
                    id = it.id,
                    outletId = it.outletId,
                    cashierId = it.cashierId,
                    cashierName = it.cashierName,
                    openedAt = it.openedAt,
                    closedAt = it.closedAt,
                    startingCash = it.startingCash,
                    expectedCash = it.expectedCash,
                    actualCash = it.actualCash,
                    cashDifference = it.cashDifference,
                    notes = it.notes,
                    status = ShiftStatus.valueOf(it.status)
                )
            }
        }

    /**
     * The new shift starts with expectedCash equal to startingCash, since no sales have been made
     * yet; closeShift recomputes it later.
     */
    suspend fun openShift(
        outletId: String,
        cashierId: String,
        cashierName: String,
        startingCash: Double
    ): CashierShift {
        // openedAt is not passed, so it comes from the CashierShift instance and is copied
        // unchanged into the entity below.
        val shift = CashierShift(
            id = UUID.randomUUID().toString(),
            outletId = outletId,
            cashierId = cashierId,
            cashierName = cashierName,
            startingCash = startingCash,
            expectedCash = startingCash,
            status = ShiftStatus.OPEN
        )
        // The stored row leaves closedAt, actualCash, cashDifference and notes null; closeShift
        // fills them in.
        val dao = database.cashierShiftDao()
        dao.insertShift(
            CashierShiftEntity(
                id = shift.id,
                outletId = shift.outletId,
                cashierId = shift.cashierId,
                cashierName = shift.cashierName,
                openedAt = shift.openedAt,
                closedAt = null,
                startingCash = shift.startingCash,
                expectedCash = shift.expectedCash,
                actualCash = null,
                cashDifference = null,
                notes = null,
                status = shift.status.name
            )
        )
        // The caller gets back the model built in memory rather than a row read back from the
        // database, and no outbox row is queued when a shift opens.
        return shift
    }

    /**
     * Returns null without writing anything when no shift has this id.
     */
    suspend fun closeShift(shiftId: String, actualCash: Double, notes: String?): CashierShift? {
        val current = database.cashierShiftDao().getShiftById(shiftId)
        if (current == null) return null

        // A null sum, as when the shift has no completed transactions, counts as 0.0. For example,
        // startingCash 100.0 plus revenue 250.0 gives expectedCash 350.0; an actualCash of 340.0
        // then gives diff -10.0, so a shortage is negative and a surplus is positive.
        val totalRevenue = database.transactionDao().getShiftCompletedRevenue(shiftId) ?: 0.0
        val expectedCash = current.startingCash + totalRevenue
        val diff = actualCash - expectedCash

        // copy keeps id, outletId, cashier fields, openedAt and startingCash from the stored row
        // and replaces only the closing fields.
        val updated = current.copy(
            closedAt = System.currentTimeMillis(),
            expectedCash = expectedCash,
            actualCash = actualCash,
            cashDifference = diff,
            notes = notes,
            status = ShiftStatus.CLOSED.name
        )
        // The shift row is updated before the outbox entry is queued, so the payload reflects the
        // closed state.
        database.cashierShiftDao().updateShift(updated)

        // Queue shift close for cloud sync
        val payload = JSONObject().apply {
            // The payload omits cashierName and notes. closedAt, actualCash and cashDifference are
            // non-null here because they were just set.
            put("shift_id", updated.id)
            put("outlet_id", updated.outletId)
            put("cashier_id", updated.cashierId)
            put("opened_at", updated.openedAt)
            put("closed_at", updated.closedAt)
            put("starting_cash", updated.startingCash)
            put("expected_cash", updated.expectedCash)
            put("actual_cash", updated.actualCash)
            put("cash_difference", updated.cashDifference)
            put("status", updated.status)
        }
        // Unlike the other write paths, this one does not call triggerImmediateSync, so the SHIFT
        // row is left PENDING in the outbox.
        database.syncOutboxDao().enqueue(
            SyncOutboxEntity(
                id = UUID.randomUUID().toString(),
                entityType = "SHIFT",
                entityId = updated.id,
                payloadJson = payload.toString(),
                status = "PENDING",
                retryCount = 0,
                lastError = null,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
        )

        // The status is set to CLOSED directly instead of parsing updated.status, which holds the
        // same constant's name.
        return CashierShift(
            id = updated.id,
            outletId = updated.outletId,
            cashierId = updated.cashierId,
            cashierName = updated.cashierName,
            openedAt = updated.openedAt,
            closedAt = updated.closedAt,
            startingCash = updated.startingCash,
            expectedCash = updated.expectedCash,
            actualCash = updated.actualCash,
            cashDifference = updated.cashDifference,
            notes = updated.notes,
            status = ShiftStatus.CLOSED
        )
    }

    // Transactions
    suspend fun recordTransaction(
        transaction: PosTransaction,
        items: List<TransactionItem>,
        payments: List<TransactionPayment>
    ) {
        // The header entity copies the caller's ids and amounts as given; nothing here recomputes
        // subtotal, tax or total from the items.
        val tEntity = TransactionEntity(
            id = transaction.id,
            outletId = transaction.outletId,
            shiftId = transaction.shiftId,
            cashierId = transaction.cashierId,
            cashierName = transaction.cashierName,
            receiptNumber = transaction.receiptNumber,
            subtotal = transaction.subtotal,
            discountAmount = transaction.discountAmount,
            taxAmount = transaction.taxAmount,
            totalAmount = transaction.totalAmount,
            status = transaction.status.name,
            voidReason = transaction.voidReason,
            voidedBy = transaction.voidedBy,
            createdAt = transaction.createdAt
        )
        // Each item row is linked through transaction.id rather than the item's own transactionId
        // field, so the header decides the parent link.
        val iEntities = items.map {
            TransactionItemEntity(
                id = it.id,
                transactionId = transaction.id,
                productId = it.productId,
                variantId = it.variantId,
                productNameSnapshot = it.productNameSnapshot,
                variantNameSnapshot = it.variantNameSnapshot,
                unitPrice = it.unitPrice,
                quantity = it.quantity,
                lineTotal = it.lineTotal,
                notes = it.notes
            )
        }
        // Payments are linked to the header the same way. paymentMethod is stored as its enum name
        // and is parsed back with valueOf in getTransactions.
        val pEntities = payments.map {
            TransactionPaymentEntity(
                id = it.id,
                transactionId = transaction.id,
                paymentMethod = it.paymentMethod.name,
                amount = it.amount,
                cashTendered = it.cashTendered,
                changeDue = it.changeDue,
                referenceNumber = it.referenceNumber
            )
        }

        // Header, items and payments go to the DAO in one call; the outbox entry is built only
        // after it returns.
        database.transactionDao().insertFullTransaction(tEntity, iEntities, pEntities)

        // Queue transaction payload in JSON format for sync
        val payload = JSONObject().apply {
            put("id", transaction.id)
            put("outlet_id", transaction.outletId)
            put("shift_id", transaction.shiftId)
            put("cashier_id", transaction.cashierId)
            put("cashier_name", transaction.cashierName)
            put("receipt_number", transaction.receiptNumber)
            // For double values, org.json put throws JSONException on NaN or infinity. The local
            // rows are already saved by then, so such a transaction would get no outbox entry.
            put("subtotal", transaction.subtotal)
            put("discount_amount", transaction.discountAmount)
            put("tax_amount", transaction.taxAmount)
            put("total_amount", transaction.totalAmount)
            put("status", transaction.status.name)
            put("created_at", transaction.createdAt)
            // Items and payments are nested as JSON arrays, so one outbox row carries the whole
            // sale.
            val itemsArr = JSONArray()
            items.forEach {
                itemsArr.put(JSONObject().apply {
                    put("id", it.id)
                    // variant_id and item notes are not sent; only the variant name snapshot goes
                    // into the payload.
                    put("product_id", it.productId)
                    put("product_name_snapshot", it.productNameSnapshot)
                    put("variant_name_snapshot", it.variantNameSnapshot)
                    put("unit_price", it.unitPrice)
                    put("quantity", it.quantity)
                    put("line_total", it.lineTotal)
                })
            }
            put("items", itemsArr)
            val paymentsArr = JSONArray()
            payments.forEach {
                paymentsArr.put(JSONObject().apply {
                    put("id", it.id)
                    put("payment_method", it.paymentMethod.name)
                    put("amount", it.amount)
                    // With org.json, putting a null value removes the key. A null cashTendered,
                    // changeDue or referenceNumber, for example on a non-cash payment, is
                    // therefore absent from the payload rather than sent as null.
                    put("cash_tendered", it.cashTendered)
                    put("change_due", it.changeDue)
                    put("reference_number", it.referenceNumber)
                })
            }
            put("payments", paymentsArr)
        }
        // The outbox row's entityId is the transaction id, which lets a later TRANSACTION_VOID row
        // refer to the same sale.
        database.syncOutboxDao().enqueue(
            SyncOutboxEntity(
                id = UUID.randomUUID().toString(),
                entityType = "TRANSACTION",
                entityId = transaction.id,
                payloadJson = payload.toString(),
                status = "PENDING",
                retryCount = 0,
                lastError = null,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
        )

        // The sync request comes after the outbox insert, so a sync that starts right away can
        // already see the new row.
        syncManager?.triggerImmediateSync()
    }

    /**
     * Each transaction comes with its items and payments, and all three are mapped into one
     * PosTransaction.
     */
    fun getTransactions(outletId: String): Flow<List<PosTransaction>> =
        database.transactionDao().getTransactions(outletId).map { list ->
            list.map { twd ->
                val items = twd.items.map {
                    // Arguments are positional, so the entity fields must line up with
                    // TransactionItem's constructor order.
                    TransactionItem(
                        it.id, it.transactionId, it.productId, it.variantId,
                        it.productNameSnapshot, it.variantNameSnapshot, it.unitPrice,
                        it.quantity, it.lineTotal, it.notes
                    )
                }
                val payments = twd.payments.map {
                    TransactionPayment(
                        it.id, it.transactionId, PaymentMethod.valueOf(it.paymentMethod),
                        it.amount, it.cashTendered, it.changeDue, it.referenceNumber
                    )
                }
                // TransactionStatus.valueOf has the same rule: a stored status string with no
                // matching constant makes the mapping throw.
                PosTransaction(
                    id = twd.transaction.id,
                    outletId = twd.transaction.outletId,
                    shiftId = twd.transaction.shiftId,
                    cashierId = twd.transaction.cashierId,
                    cashierName = twd.transaction.cashierName,
                    receiptNumber = twd.transaction.receiptNumber,
                    subtotal = twd.transaction.subtotal,
                    discountAmount = twd.transaction.discountAmount,
                    taxAmount = twd.transaction.taxAmount,
                    totalAmount = twd.transaction.totalAmount,
                    status = TransactionStatus.valueOf(twd.transaction.status),
                    voidReason = twd.transaction.voidReason,
                    voidedBy = twd.transaction.voidedBy,
                    createdAt = twd.transaction.createdAt,
                    items = items,
                    payments = payments
                )
            }
        }

    /**
     * The DAO marks the stored transaction as voided first. The outbox then gets a separate action
     * record instead of a new copy of the whole transaction.
     */
    suspend fun voidTransaction(transactionId: String, reason: String, voidedBy: String) {
        database.transactionDao().voidTransaction(transactionId, reason, voidedBy)

        val payload = JSONObject().apply {
            put("action", "VOID")
            put("transaction_id", transactionId)
            put("reason", reason)
            put("voided_by", voidedBy)
            // The timestamp is the device clock at the moment the payload is built; it is not read
            // back from the voided row.
            put("timestamp", System.currentTimeMillis())
        }
        // The type TRANSACTION_VOID is kept separate from TRANSACTION, so the original sale and
        // its void can both be pending for the same entityId.
        database.syncOutboxDao().enqueue(
            SyncOutboxEntity(
                id = UUID.randomUUID().toString(),
                entityType = "TRANSACTION_VOID",
                entityId = transactionId,
                payloadJson = payload.toString(),
                status = "PENDING",
                retryCount = 0,
                lastError = null,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
        )

        syncManager?.triggerImmediateSync()
    }

    // Sealer Events
    suspend fun recordSealerEvent(event: SealerEvent): Boolean {
        // Returns true only when the event is newly stored and queued for sync. The entity copies
        // the event field for field, including sequence, cumulativeCount and the isSimulated flag.
        val entity = SealerEventEntity(
            id = event.id,
            deviceId = event.deviceId,
            outletId = event.outletId,
            sequence = event.sequence,
            cumulativeCount = event.cumulativeCount,
            eventType = event.eventType,
            deviceUptimeMs = event.deviceUptimeMs,
            occurredAt = event.occurredAt,
            timeQuality = event.timeQuality,
            isSimulated = event.isSimulated
        )
        // The DAO returns the new row id, or -1L when the insert is skipped.
        val insertedId = database.sealerEventDao().insertEvent(entity)
        // Returning before the enqueue keeps a repeated event from adding a second outbox row or
        // requesting another sync.
        if (insertedId == -1L) {
            return false // deduplicated
        }

        // Queue for cloud sync
        val payload = JSONObject().apply {
            // The payload keeps both deviceUptimeMs and occurredAt along with timeQuality, so the
            // receiver has the device's own timing next to the wall-clock time.
            put("id", event.id)
            put("device_id", event.deviceId)
            put("outlet_id", event.outletId)
            put("sequence", event.sequence)
            put("cumulative_count", event.cumulativeCount)
            put("event_type", event.eventType)
            put("device_uptime_ms", event.deviceUptimeMs)
            put("occurred_at", event.occurredAt)
            put("time_quality", event.timeQuality)
            put("is_simulated", event.isSimulated)
        }
        database.syncOutboxDao().enqueue(
            SyncOutboxEntity(
                id = UUID.randomUUID().toString(),
                entityType = "SEALER_EVENT",
                entityId = event.id,
                payloadJson = payload.toString(),
                status = "PENDING",
                retryCount = 0,
                lastError = null,
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
        )

        // The sync request comes only after the outbox insert, as in recordTransaction.
        syncManager?.triggerImmediateSync()
        return true
    }

    /**
     * limit defaults to 50 and is passed straight to the DAO query; this method does no trimming
     * or sorting of its own.
     */
    fun getRecentSealerEvents(outletId: String, limit: Int = 50): Flow<List<SealerEvent>> =
        database.sealerEventDao().getRecentEvents(outletId, limit).map { list ->
            list.map {
                // Maps the stored rows back into SealerEvent objects field for field.
                SealerEvent(
                    id = it.id,
                    deviceId = it.deviceId,
                    outletId = it.outletId,
                    sequence = it.sequence,
                    cumulativeCount = it.cumulativeCount,
                    eventType = it.eventType,
                    deviceUptimeMs = it.deviceUptimeMs,
                    occurredAt = it.occurredAt,
                    timeQuality = it.timeQuality,
                    isSimulated = it.isSimulated
                )
            }
        }

    // Outbox observation
    fun getPendingOutboxCount(): Flow<Int> = database.syncOutboxDao().getPendingCount()
}
