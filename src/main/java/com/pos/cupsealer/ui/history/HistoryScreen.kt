/*
 * Shows a list of point-of-sale transactions, opens a detail dialog when a card is tapped, and
 * opens a second dialog that collects a PIN and a reason before a void. The caller owns the list.
 * The screen only keeps remembered UI state: the selected transaction, the void-dialog flag, the
 * typed PIN and reason, and an error message. The flow runs tap card, then detail dialog, then the
 * void button, then confirm; confirm checks its inputs before it calls onVoidTransaction(id,
 * reason, pin) and closes both dialogs. A card shows as voided only after the caller passes a list
 * with the updated status.
 */
package com.pos.cupsealer.ui.history

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.TransactionStatus
import com.pos.cupsealer.ui.BackTopBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(
    transactions: List<PosTransaction>,
    onNavigateBack: () -> Unit,
    onVoidTransaction: (String, String, String) -> Unit
) {
    // A non-null value opens the detail dialog. The void dialog also depends on it, so clearing it
    // closes both dialogs at once.
    var selectedTransaction by remember { mutableStateOf<PosTransaction?>(null) }
    // The void dialog shows only while this flag is true and a transaction is still selected.
    var showVoidDialog by remember { mutableStateOf(false) }
    var voidReason by remember { mutableStateOf("") }
    var managerPin by remember { mutableStateOf("") }
    // This is shown under the void form's fields. Each failed check replaces it with the latest
    // message.
    var voidError by remember { mutableStateOf<String?>(null) }

    // It is remembered so it is not rebuilt on every recomposition. It formats epoch millis in the
    // device's default time zone with a numeric day/month/year hour:minute pattern.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("id", "ID")) }

    Scaffold(
        topBar = { BackTopBar("Riwayat Transaksi", onNavigateBack) }
    ) { paddingValues ->
        if (transactions.isEmpty()) {
            // An empty list replaces the whole LazyColumn with one centred message, so the spacer
            // items below never appear.
            Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                Text("Belum ada transaksi hari ini.", color = MaterialTheme.colorScheme.outline)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The spacers are list items, so spacedBy's 10.dp also applies next to them. The
                // top gap before the first card is therefore 8 + 10 = 18.dp.
                item { Spacer(modifier = Modifier.height(8.dp)) }
                // No key is given, so the lazy list tracks rows by position.
                items(transactions) { transaction ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { selectedTransaction = transaction },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (transaction.status == TransactionStatus.VOIDED) 
                                MaterialTheme.colorScheme.error.copy(alpha = 0.1f) 
                            else MaterialTheme.colorScheme.surfaceVariant
                        )
                    ) {
                        Row(
                            modifier = Modifier.padding(14.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) gives this column all leftover width, so the amount
                            // column on the right keeps its natural width and stays at the end.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(transaction.receiptNumber, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                                Text(dateFormat.format(Date(transaction.createdAt)), fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                                // Both counts come from the model as they are. This screen does
                                // not derive them from the items.
                                Text("${transaction.itemCount} item • ${transaction.unitCount} unit alat", fontSize = 12.sp)
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                // "%,.0f" uses the default locale for grouping and rounds half-up
                                // to whole units. For example, 12500.5 becomes "12,501" in an
                                // English locale and "12.501" in an Indonesian one.
                                Text(
                                    "Rp ${String.format("%,.0f", transaction.totalAmount)}",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    color = if (transaction.status == TransactionStatus.VOIDED) 
                                        MaterialTheme.colorScheme.error 
                                    else MaterialTheme.colorScheme.primary
                                )
                                // This is a two-way check, so any status other than VOIDED is
                                // labelled as completed.
                                if (transaction.status == TransactionStatus.VOIDED) {
                                    Text("DIBATALKAN", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.error)
                                } else {
                                    Text("SELESAI", fontSize = 10.sp, fontWeight = FontWeight.Bold, color = Color(0xFF34C759))
                                }
                            }
                        }
                    }
                }
                item { Spacer(modifier = Modifier.height(24.dp)) }
            }
        }
    }

    // Detail Dialog
    selectedTransaction?.let { trans ->
        AlertDialog(
            onDismissRequest = { selectedTransaction = null },
            confirmButton = {
                if (trans.status != TransactionStatus.VOIDED) {
                    // Each void dialog starts empty, so a PIN typed for an earlier void never authorises this one.
                    Button(onClick = { managerPin = ""; voidReason = ""; showVoidDialog = true }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                        // The detail dialog shows two buttons for a transaction that is not
                        // voided: void and cancel. For a voided one it shows only a close button,
                        // so no second void can start.
                        Text("VOID TRANSAKSI")
                    }
                } else {
                    TextButton(onClick = { selectedTransaction = null }) {
                        Text("TUTUP")
                    }
                }
            },
            dismissButton = {
                if (trans.status != TransactionStatus.VOIDED) {
                    TextButton(onClick = { selectedTransaction = null }) {
                        Text("BATAL")
                    }
                }
            },
            title = { Text("Struk: ${trans.receiptNumber}", fontWeight = FontWeight.Bold) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Waktu: ${dateFormat.format(Date(trans.createdAt))}", fontSize = 12.sp)
                    Text("Kasir: ${trans.cashierName}", fontSize = 12.sp)
                    Divider()
                    trans.items.forEach { item ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            // The label joins quantity and name, for example "2x " plus the
                            // snapshot name. weight(1f) lets long names wrap without pushing the
                            // price off the row.
                            Text("${item.quantity}x ${item.productNameSnapshot}", fontSize = 13.sp, modifier = Modifier.weight(1f))
                            // The line total is shown as stored and is not computed from quantity
                            // here.
                            Text("Rp ${String.format("%,.0f", item.lineTotal)}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Divider()
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                        Text("Total:", fontWeight = FontWeight.Bold)
                        // The total is the transaction's own field, not a sum of the rows above,
                        // so the two are not checked against each other.
                        Text("Rp ${String.format("%,.0f", trans.totalAmount)}", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
                    }
                    if (trans.status == TransactionStatus.VOIDED) {
                        // A voided transaction with a null reason shows the fallback text instead
                        // of "null".
                        Text("Dibatalkan: ${trans.voidReason ?: "Tidak ada alasan"}", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            }
        )
    }

    // Void Confirmation Dialog
    if (showVoidDialog && selectedTransaction != null) {
        // This dialog is drawn while the detail dialog is still composed. Its BATAL button only
        // clears showVoidDialog, so the user goes back to the same detail dialog. After both
        // checks pass, the callback runs and both dialogs close because the flag and the selection
        // are cleared.
        AlertDialog(
            onDismissRequest = { showVoidDialog = false; voidError = null },
            confirmButton = {
                Button(onClick = {
                    if (managerPin != "1234") {
                        // The PIN is checked before the reason. A wrong PIN with an empty reason
                        // therefore reports only the PIN message, and the callback does not run.
                        voidError = "PIN Manager salah!"
                        return@Button
                    }
                    if (voidReason.isBlank()) {
                        // isBlank also rejects a reason made only of spaces or newlines. An input
                        // such as "   " fails here.
                        voidError = "Alasan void harus diisi"
                        return@Button
                    }
                    onVoidTransaction(selectedTransaction!!.id, voidReason, managerPin)
                    showVoidDialog = false
                    selectedTransaction = null
                }, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)) {
                    Text("KONFIRMASI VOID")
                }
            },
            dismissButton = {
                TextButton(onClick = { showVoidDialog = false }) { Text("BATAL") }
            },
            title = { Text("Otorisasi Void Transaksi") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("Tindakan ini memerlukan PIN Manager/Supervisor:", fontSize = 13.sp)
                    // singleLine keeps the PIN on one line. The text goes straight into managerPin
                    // on each keystroke.
                    OutlinedTextField(
                        value = managerPin,
                        onValueChange = { managerPin = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("PIN Manager") },
                        singleLine = true
                    )
                    // This field has no singleLine, so the reason may span several lines. All of
                    // it is passed to onVoidTransaction.
                    OutlinedTextField(
                        value = voidReason,
                        onValueChange = { voidReason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Alasan Void") }
                    )
                    if (voidError != null) {
                        // The elvis fallback is needed because a delegated local var cannot be
                        // smart-cast after the null check above.
                        Text(voidError ?: "", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            }
        )
    }
}
