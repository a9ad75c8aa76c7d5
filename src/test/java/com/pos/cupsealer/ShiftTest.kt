/*
 * Tests shifts. Login refuses a blank name first and a dot-grouped amount next, and creates a
 * shift only when both are valid. Logging in while a shift is open reuses that shift. Closing
 * stores the counted cash against the expected cash, which includes the shift's sales. shiftDao is
 * read from db on each use.
 */
package com.pos.cupsealer

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ShiftTest : AppTestBase() {
    private val shiftDao get() = db.cashierShiftDao()

    @Test
    fun loginOpensAShiftAndABlankNameOrAGroupedAmountIsRefused() {
        // "100.000" is refused as a number, but the blank name is reported first.
        rule.onNodeWithText("Modal Awal").performTextInput("100.000")
        rule.onNodeWithText("Buka Shift").performClick()
        rule.onNodeWithText("Nama kasir tidak boleh kosong").assertIsDisplayed()
        // A refused login creates no shift.
        assertNull(runBlocking { shiftDao.getCurrentOpenShiftSync(outletId) })

        rule.onNodeWithText("Nama Kasir").performTextInput("Sari")
        rule.onNodeWithText("Buka Shift").performClick()
        rule.onNodeWithText("Modal awal harus berupa angka").assertIsDisplayed()
        assertNull(runBlocking { shiftDao.getCurrentOpenShiftSync(outletId) })

        rule.onNodeWithText("Modal Awal").performTextClearance()
        rule.onNodeWithText("Modal Awal").performTextInput("100000")
        rule.onNodeWithText("Buka Shift").performClick()
        waitForText("Katalog Kasir")
        val shift = runBlocking { shiftDao.getCurrentOpenShiftSync(outletId) }!!
        assertEquals("Sari", shift.cashierName)
        assertEquals(100000.0, shift.startingCash, 0.0)
        // The expected cash starts at the starting cash.
        assertEquals(100000.0, shift.expectedCash, 0.0)
    }

    @Test
    fun loginWithAnOpenShiftReusesIt() {
        // The shift is opened before the login screen reads, so the screen offers to continue it.
        runBlocking { app.repository.openShift(outletId, "cashier-1", "Budi", 50000.0) }
        waitForText("Shift sedang aktif")
        rule.onNodeWithText("Nama Kasir").performTextInput("Sari")
        rule.onNodeWithText("Lanjutkan Shift").performClick()
        waitForText("Katalog Kasir")
        // Continuing adds no second shift.
        assertEquals(1, runBlocking { shiftDao.getRecentShifts(outletId).first().size })
    }

    @Test
    fun closingAShiftStoresTheCashCount() {
        login("Sari", "100000")
        waitForText("Katalog Kasir")
        val shiftId = runBlocking { shiftDao.getCurrentOpenShiftSync(outletId) }!!.id
        // The sale is tied to the open shift, which brings the expected cash to 100000 + 30000 =
        // 130000 at close.
        recordSale("INV-1", 30000.0, shiftId = shiftId)
        // An unknown shift id closes nothing.
        assertNull(runBlocking { app.repository.closeShift("no-such-shift", 0.0, null) })

        rule.onNodeWithContentDescription("Shift").performClick()
        waitForText("Tutup Shift Kasir")
        rule.onNodeWithText("Kas Aktual di Laci (Rp)").performTextInput("125.000")
        // A dot-grouped amount keeps closing disabled.
        rule.onNodeWithText("Tutup Shift").assertIsNotEnabled()
        rule.onNodeWithText("Kas Aktual di Laci (Rp)").performTextClearance()
        rule.onNodeWithText("Kas Aktual di Laci (Rp)").performTextInput("125000")
        // The preview compares with the expected cash shown, the starting cash of the open shift.
        rule.onNodeWithText("Lebih (Kelebihan)", substring = true).assertIsDisplayed()
        rule.onNodeWithText("Tutup Shift").performClick()
        // The first click brings up a second Tutup Shift button, and onLast picks it to confirm.
        rule.onAllNodesWithText("Tutup Shift").onLast().performClick()
        waitForText("Buka Shift")

        val closed = runBlocking { shiftDao.getShiftById(shiftId) }!!
        assertEquals("CLOSED", closed.status)
        assertEquals(130000.0, closed.expectedCash, 0.0)
        assertEquals(125000.0, closed.actualCash!!, 0.0)
        // 125000 − 130000 = −5000, against the expected cash that includes the sale.
        assertEquals(-5000.0, closed.cashDifference!!, 0.0)
        // The sale's row is queued before the shift's row.
        assertEquals(listOf("TRANSACTION", "SHIFT"), runBlocking { db.syncOutboxDao().getPendingItems() }.map { it.entityType })
    }
}
