/*
 * Tests voiding a sale from the history screen. A wrong manager PIN is refused and the sale stays
 * COMPLETED. The right PIN marks it VOIDED with its reason and voider, and queues a
 * TRANSACTION_VOID outbox row after the sale's TRANSACTION row. Confirming with empty fields is
 * refused. openVoidDialog turns the Compose clock's auto-advance off, so the pinDialog calls must
 * come after it and frames must follow each one. Auto-advance must be turned back on before
 * waitForText is used again.
 */
package com.pos.cupsealer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HistoryTest : AppTestBase() {
    @Test
    fun aManagerVoidsASaleWithPinAndReason() {
        login("Sari", "100000")
        waitForText("Katalog Kasir")
        val sale = recordSale("INV-7", 44000.0, cups = 2)
        rule.onNodeWithContentDescription("Riwayat").performClick()
        // The row summary matches the sale recorded with cups = 2.
        waitForText("1 item • 2 unit alat")
        openVoidDialog("INV-7")
        // 0000 is refused below and 1234 later succeeds. The reason set on the next line is kept
        // for the second attempt and ends up stored.
        pinDialog("PIN Manager", SemanticsActions.SetText).invoke(AnnotatedString("0000"))
        pinDialog("Alasan Void", SemanticsActions.SetText).invoke(AnnotatedString("Salah input"))
        pinDialog("KONFIRMASI VOID", SemanticsActions.OnClick).invoke()
        // The lambdas run outside the test rule's idling, so the dialog only recomposes and shows
        // its error once frames are stepped.
        frames()
        assertTrue(pinDialogTexts().contains("PIN Manager salah!"))
        assertEquals("COMPLETED", status(sale.id))

        pinDialog("PIN Manager", SemanticsActions.SetText).invoke(AnnotatedString("1234"))
        pinDialog("KONFIRMASI VOID", SemanticsActions.OnClick).invoke()
        frames()
        // waitForText relies on the clock advancing by itself, so auto-advance is given back here.
        rule.mainClock.autoAdvance = true
        waitForText("DIBATALKAN")
        // The `!!` fails the test if the sale's row is gone.
        val voided = runBlocking { db.transactionDao().getTransactionById(sale.id) }!!.transaction
        assertEquals("VOIDED", voided.status)
        assertEquals("Salah input", voided.voidReason)
        assertEquals("Sari", voided.voidedBy)
        // The sale's own row is queued before the void row.
        assertEquals(
            listOf("TRANSACTION", "TRANSACTION_VOID"),
            runBlocking { db.syncOutboxDao().getPendingItems() }.map { it.entityType },
        )

        // The next void starts with no PIN and no reason, so confirming it at once is refused.
        val next = recordSale("INV-8", 18000.0)
        waitForText("INV-8")
        openVoidDialog("INV-8")
        pinDialog("KONFIRMASI VOID", SemanticsActions.OnClick).invoke()
        frames()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("COMPLETED", status(next.id))
    }

    /**
     * Opens the sale's detail, then its PIN dialog. Two dialogs with a text field keep Compose from
     * idling under Robolectric: while the PIN dialog shows, its nodes are driven directly and frames
     * are stepped by hand.
     */
    private fun openVoidDialog(receipt: String) {
        rule.onNodeWithText(receipt).performClick()
        rule.mainClock.autoAdvance = false
        frames()
        rule.onNodeWithText("VOID TRANSAKSI").performClick()
        frames()
    }

    /**
     * Each of the five steps moves the Compose clock one frame and runs 20 ms of main-looper work,
     * since dialog windows are driven by that looper.
     */
    private fun frames() = repeat(5) {
        rule.mainClock.advanceTimeByFrame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    private fun pinDialogNodes(): List<SemanticsNode> {
        // A depth-first search returns the first RootForTest in the latest dialog's view tree,
        // which is the PIN dialog while it shows.
        fun compose(view: View): View? = if (view is RootForTest) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { compose(group.getChildAt(it)) } }
        val root = compose(ShadowDialog.getLatestDialog().window!!.decorView) as RootForTest
        // With merging on, a label's text sits on the same node as the action of its field or
        // button, so text and action can be looked up together.
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
    }

    /**
     * Nodes without a Text property add nothing.
     */
    private fun pinDialogTexts() = pinDialogNodes().flatMap { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } }

    /**
     * Picks the first node whose texts include an exact match. It throws if there is none, and the
     * `!!` throws if the node has no action lambda. T lets SetText yield an (AnnotatedString) ->
     * Boolean and OnClick a () -> Boolean.
     */
    private fun <T : Function<Boolean>> pinDialog(text: String, action: SemanticsPropertyKey<AccessibilityAction<T>>): T =
        pinDialogNodes().first { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text } }
            .config[action].action!!

    private fun status(id: String) = runBlocking { db.transactionDao().getTransactionById(id) }!!.transaction.status
}
