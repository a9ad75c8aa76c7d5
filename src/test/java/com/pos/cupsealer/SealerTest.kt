/*
 * Tests the sealer. Connecting and starting the demo records events whose sequence and cumulative
 * count run 1, 2, 3, and each event gets exactly one SEALER_EVENT outbox row. It also tests that
 * the report counts cups sold only from completed sales against all sealed cups: one completed
 * sale of 2 cups, a voided sale of 1 cup and 4 sealer events give a gap of 2.
 */
package com.pos.cupsealer

import android.os.Looper
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pos.cupsealer.domain.model.SealerEvent
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SealerTest : AppTestBase() {
    /**
     * Takes the first emission of the recent-events flow for the outlet.
     */
    private fun events() = runBlocking { db.sealerEventDao().getRecentEvents(outletId).first() }

    @Test
    fun demoEventsAreRecordedInSequenceAndQueuedOnce() {
        login("Sari", "100000")
        waitForText("Katalog Kasir")
        rule.onNodeWithContentDescription("Sealer").performClick()
        rule.onNodeWithText("Hubungkan").performClick()
        waitForText("Terhubung")
        rule.onNodeWithText("Mulai Demo").performClick()
        for (n in 1..3) {
            // The demo waits DEMO_EVENT_INTERVAL_MS between two events: the clock moves in small
            // steps inside the wait, so it never runs ahead of the loop reaching its delay.
            rule.waitUntil(10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                rule.onAllNodesWithText("#$n • total $n").fetchSemanticsNodes().isNotEmpty()
            }
        }
        rule.onNodeWithContentDescription("Back").performClick()
        waitForText("Sealer terhubung")

        // The demo may keep adding events, so only the three lowest sequences are checked.
        val stored = events().sortedBy { it.sequence }.take(3)
        assertEquals(listOf(1L, 2L, 3L), stored.map { it.sequence })
        assertEquals(listOf(1L, 2L, 3L), stored.map { it.cumulativeCount })
        val count = events().size
        // The on-screen total must equal the number of stored events.
        waitForText("Total seal: $count")
        // An event's outbox row is written just after the event itself.
        fun queued() = runBlocking { db.syncOutboxDao().getPendingItems() }.filter { it.entityType == "SEALER_EVENT" }
        rule.waitUntil(10_000) { queued().size >= count }
        // Equal sorted id lists mean one queued row per event, with no duplicates and none
        // missing.
        assertEquals(events().map { it.id }.sorted(), queued().map { it.entityId }.sorted())
    }

    @Test
    fun analyticsSetsCupsSoldAgainstCupsSealed() {
        val repo = app.repository
        recordSale("INV-1", 44000.0, cups = 2)
        val voided = recordSale("INV-2", 22000.0, cups = 1)
        runBlocking {
            repo.voidTransaction(voided.id, "Salah input", "Sari")
            // These events are recorded through the repository before login, so the report already
            // holds them when it opens.
            for (n in 1L..4L) repo.recordSealerEvent(SealerEvent("dev_$n", "dev", outletId, n, n))
        }
        login("Sari", "100000")
        waitForText("Katalog Kasir")
        rule.onNodeWithContentDescription("Laporan").performClick()
        waitForText("Laporan & Rekonsiliasi")
        // The label and its value must be siblings, which ties each number to its row.
        fun row(label: String, value: String) = rule.onNode(hasText(label) and hasAnySibling(hasText(value))).assertExists()
        row("Transaksi selesai", "1")
        // Only INV-1's 44000 counts; the voided INV-2's 22000 is left out.
        row("Pendapatan", "Rp 44.000")
        row("Transaksi dibatalkan", "1")
        row("Cup terjual", "2")
        row("Cup disegel", "4")
        // 4 sealed − 2 sold = 2.
        row("Selisih (disegel - terjual)", "2")
        rule.onNodeWithText("1 trx • Rp 44.000").assertExists()
    }
}
