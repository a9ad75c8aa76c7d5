package com.pos.cupsealer

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.pos.cupsealer.data.local.AppDatabase
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.TransactionItem
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MainActivity as Android starts it (CupSealerApp first), with a fresh database for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    // Outside the activity rule: once the activity is gone, the shared database instance is closed
    // and dropped, since the next test's application would otherwise reuse it.
    @get:Rule(order = 0)
    val freshDatabase = object : ExternalResource() {
        override fun after() {
            val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
            (field.get(null) as AppDatabase?)?.close()
            field.set(null, null)
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    val app get() = rule.activity.application as CupSealerApp
    val db get() = app.database
    val outletId = AppDatabase.DEFAULT_OUTLET_ID

    fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun login(name: String, startingCash: String) {
        rule.onNodeWithText("Nama Kasir").performTextInput(name)
        rule.onNodeWithText("Modal Awal").performTextInput(startingCash)
        rule.onNodeWithText("Buka Shift").performClick()
    }

    /** Records a completed sale through the app's repository; with cups, as one line of that many. */
    fun recordSale(receipt: String, total: Double, cups: Int = 0, shiftId: String? = null): PosTransaction {
        val sale = PosTransaction(
            outletId = outletId, shiftId = shiftId, cashierId = "c", cashierName = "Sari",
            receiptNumber = receipt, subtotal = total, totalAmount = total,
        )
        val items = if (cups == 0) emptyList() else listOf(
            TransactionItem(
                transactionId = sale.id, productId = "prod-1", variantId = null, productNameSnapshot = "Boba",
                variantNameSnapshot = null, unitPrice = total / cups, quantity = cups, lineTotal = total,
            )
        )
        runBlocking { app.repository.recordTransaction(sale, items, emptyList()) }
        return sale
    }
}
