/*
 * Tests the cart and checkout. The same variant adds to its line, while another variant starts a
 * new one. A cash checkout with a discount refuses too little cash, stores the change and queues
 * one TRANSACTION row. A QRIS checkout stores its reference and no cash. loginAndFillCart leaves
 * one line of two Large Brown Sugar Boba Milk Tea.
 */
package com.pos.cupsealer

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class SaleTest : AppTestBase() {
    private fun add(product: String, variant: String) {
        rule.onNodeWithText(product).performClick()
        // The variant's node text contains the label rather than equalling it.
        rule.onNodeWithText(variant, substring = true).performClick()
    }

    private fun loginAndFillCart() {
        login("Sari", "100000")
        waitForText("Brown Sugar Boba Milk Tea")
        add("Brown Sugar Boba Milk Tea", "Large (22 oz)")
        add("Brown Sugar Boba Milk Tea", "Large (22 oz)")
    }

    @Test
    fun theSameVariantAddsToItsLineAndAnotherVariantStartsOne() {
        loginAndFillCart()
        rule.onNodeWithText("1 item di keranjang").assertExists()
        add("Brown Sugar Boba Milk Tea", "Reguler (16 oz)")
        rule.onNodeWithText("2 item di keranjang").assertExists()
        // Two Large at 26000 plus one Reguler at 22000 make 74000.
        rule.onNodeWithText(rupiahText(26000.0 * 2 + 22000)).assertExists()
    }

    @Test
    fun cashCheckoutRecordsTheSaleAndEmptiesTheCart() {
        loginAndFillCart()
        add("Americano Iced", "Reguler (16 oz)")
        rule.onNodeWithText("Keranjang").performClick()
        waitForText("Diskon (Rp)")
        // + then - on the Americano line leaves it at 1.
        rule.onAllNodesWithContentDescription("Tambah")[1].performClick()
        rule.onAllNodesWithContentDescription("Kurangi")[1].performClick()
        rule.onNodeWithText("Diskon (Rp)").performTextInput("5000")
        // 63000 + 5000 − 52000 puts the Americano at 16000.
        rule.onNodeWithText(rupiahText(63000.0)).assertExists()
        rule.onNodeWithText("Bayar").performClick()

        val pay = rule.onNodeWithText("Bayar ${rupiahText(63000.0)}")
        rule.onNodeWithText("Uang Diterima (Rp)").performTextInput("50000")
        // 50000 is below the 63000 due, so paying is disabled.
        pay.assertIsNotEnabled()
        rule.onNodeWithText("Uang Diterima (Rp)").performTextClearance()
        rule.onNodeWithText("Uang Diterima (Rp)").performTextInput("100000")
        pay.assertIsEnabled().performClick()
        waitForText("0 item di keranjang")

        val sale = runBlocking { db.transactionDao().getTransactions(outletId).first() }.single()
        assertEquals("COMPLETED", sale.transaction.status)
        assertEquals(63000.0, sale.transaction.totalAmount, 0.0)
        assertEquals(5000.0, sale.transaction.discountAmount, 0.0)
        // Sorted by name and reversed, Brown Sugar (2) comes before Americano (1).
        assertEquals(listOf(2, 1), sale.items.sortedBy { it.productNameSnapshot }.reversed().map { it.quantity })
        val payment = sale.payments.single()
        assertEquals("CASH", payment.paymentMethod)
        assertEquals(100000.0, payment.cashTendered!!, 0.0)
        // 100000 − 63000 = 37000.
        assertEquals(37000.0, payment.changeDue!!, 0.0)
        assertEquals(listOf("TRANSACTION"), runBlocking { db.syncOutboxDao().getPendingItems() }.map { it.entityType })
    }

    @Test
    fun qrisCheckoutStoresTheReferenceNumber() {
        loginAndFillCart()
        rule.onNodeWithText("Keranjang").performClick()
        rule.onNodeWithText("Bayar").performClick()
        rule.onNodeWithText("QRIS").performClick()
        rule.onNodeWithText("Nomor Referensi QRIS").performTextInput("QR-778")
        // Two Large at 26000 each, with no discount.
        rule.onNodeWithText("Bayar ${rupiahText(52000.0)}").performClick()
        waitForText("0 item di keranjang")
        val payment = runBlocking { db.transactionDao().getTransactions(outletId).first() }.single().payments.single()
        assertEquals("QRIS_MANUAL", payment.paymentMethod)
        assertEquals("QR-778", payment.referenceNumber)
        assertEquals(null, payment.cashTendered)
    }

    /**
     * Uses the app's own formatter, so expected amounts match the screen text.
     */
    private fun rupiahText(amount: Double) = com.pos.cupsealer.ui.rupiah(amount)
}
