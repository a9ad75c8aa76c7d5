/*
 * Shows the active cashier shift and lets the cashier enter the counted drawer cash to close it.
 * ShiftScreen gets all shift data from the currentShift parameter. Its own state is only the typed
 * cash text, the notes text and a dialog flag. With no shift it shows a notice card. Otherwise it
 * shows shift details, a live preview of the difference from expectedCash, and a close button.
 * Closing takes two steps: the button raises a confirmation dialog, and only that dialog's confirm
 * button calls onCloseShift.
 */
package com.pos.cupsealer.ui.shift

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import com.pos.cupsealer.domain.model.CashierShift
import com.pos.cupsealer.ui.rupiah
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The caller owns the shift and the close action, and this composable only reports the entered
 * amount and notes upward. Changing currentShift recomposes the screen, but the typed text stays
 * because it is held in remember.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShiftScreen(
    currentShift: CashierShift?,
    onNavigateBack: () -> Unit,
    onCloseShift: (actualCash: Double, notes: String?) -> Unit
) {
    // Raw text exactly as typed. It is parsed on each recomposition below rather than stored as a
    // number, so the preview and the button's enabled check always follow the current text.
    var actualCashText by remember { mutableStateOf("") }
    // Notes are kept as text even when empty. On confirm, blank text, including only spaces, is
    // passed as null.
    var notesText by remember { mutableStateOf("") }
    // Set to true only by the close button. Confirming, tapping Batal or dismissing the dialog
    // sets it back to false. None of these clears the cash or notes fields.
    var showConfirmCloseDialog by remember { mutableStateOf(false) }

    // Text that does not parse as a number counts as 0.0 in the preview; the close button waits for
    // plain digits, so onCloseShift gets the amount typed.
    val actualCash = actualCashText.toDoubleOrNull() ?: 0.0
    // Falls back to 0.0 when there is no shift. That value is not shown, because the branch that
    // uses it is skipped when currentShift is null.
    val expectedCash = currentShift?.expectedCash ?: 0.0
    // A positive result means more cash in the drawer than expected, and a negative one means
    // less. For example, expected 1500000.0 and typed "1450000" give -50000.0, which selects the
    // shortage case below.
    val difference = actualCash - expectedCash

    // Kept in remember so the formatter is built once rather than on every recomposition. The
    // pattern gives the day, the month name in the id-ID locale, the year and the time on a
    // 24-hour clock.
    val dateFormat = remember { SimpleDateFormat("dd MMM yyyy, HH:mm", Locale("id", "ID")) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Shift Kasir") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, contentDescription = null) } }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // This branch has no cash field or button, so onCloseShift cannot be triggered from
            // it.
            if (currentShift == null) {
                // Tidak ada shift terbuka
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Default.AccessTime, contentDescription = null, modifier = Modifier.size(64.dp))
                        Spacer(Modifier.height(16.dp))
                        Text("Tidak Ada Shift Aktif", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        Text("Shift harus dibuka di halaman utama sebelum bisa bertransaksi", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            } else {
                // Shift Info
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        // A local composable helper: the label sits on the left in gray and the
                        // value on the right, pushed apart by SpaceBetween.
                        @Composable
                        fun InfoRow(label: String, value: String) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text(label, fontSize = 13.sp, color = Color.Gray)
                                Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }

                        Text("Shift Aktif", fontWeight = FontWeight.Bold, fontSize = 16.sp)
                        Spacer(Modifier.height(12.dp))

                        InfoRow("Kasir", currentShift.cashierName)
                        InfoRow("Spreader", currentShift.spreaderName)
                        // Date(Long) reads openedAt as milliseconds since the epoch.
                        InfoRow("Mulai", dateFormat.format(Date(currentShift.openedAt)))
                        Spacer(Modifier.height(8.dp))
                        HorizontalDivider()
                        Spacer(Modifier.height(8.dp))
                        // rupiah() uses "%,.0f" and the id-ID locale: digits are grouped with dots and no
                        // decimals are shown. For example, 1500000.0 is formatted as "1.500.000".
                        InfoRow("Modal Awal", rupiah(currentShift.startingCash))
                        // Shows the same expectedCash that the difference above is computed
                        // against, so the preview always matches this row.
                        InfoRow("Kas Diharapkan", rupiah(expectedCash))
                    }
                }

                // Close Shift Section
                Text("Tutup Shift Kasir", fontSize = 16.sp, fontWeight = FontWeight.Bold)

                // Any text is accepted here. Only the close button limits the input to plain
                // digits.
                OutlinedTextField(
                    value = actualCashText,
                    onValueChange = { actualCashText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Kas Aktual di Laci (Rp)") },
                    leadingIcon = { Text("Rp") },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )

                // Selisih Preview
                if (actualCashText.isNotBlank()) {
                    // Appears as soon as the field is not blank, even for text that won't parse.
                    // For example, with "1.500.000" the parse fails and the preview shows a
                    // shortage equal to the whole expected cash.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = when {
                                // The exact equality test works for digit-only input, since whole
                                // numbers of this size convert to Double without loss.
                                difference == 0.0 -> Color(0xFFDCFCE7)
                                difference > 0   -> Color(0xFFFEF3C7)
                                else             -> Color(0xFFFEE2E2)
                            }
                        )
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            // Makes the same three-way split as the card color above, so the
                            // background, icon, label and text color always agree.
                            val (icon, label, diffColor) = when {
                                difference == 0.0 -> Triple("✅", "Kas Pas — Tidak Ada Selisih", Color(0xFF2E7D32))
                                difference > 0   -> Triple("⬆️", "Lebih (Kelebihan)", Color(0xFF1565C0))
                                else             -> Triple("⬇️", "Kurang (Kekurangan)", Color(0xFFC62828))
                            }
                            Text("$icon $label", fontWeight = FontWeight.Bold, color = diffColor)
                            // The absolute value is shown because the label already states whether
                            // it is a surplus or a shortage. For example, -50000.0 is shown as
                            // "50.000" under the shortage label.
                            Text(
                                rupiah(Math.abs(difference)),
                                fontWeight = FontWeight.ExtraBold, fontSize = 20.sp, color = diffColor
                            )
                        }
                    }
                }

                OutlinedTextField(
                    value = notesText,
                    onValueChange = { notesText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Catatan (opsional)") },
                    singleLine = false,
                    shape = RoundedCornerShape(12.dp)
                )

                // Because the Column fills the whole screen, this weighted spacer takes up the
                // remaining height and pushes the button to the bottom.
                Spacer(Modifier.weight(1f))

                // The button opens a confirmation dialog rather than closing the shift directly.
                // It stays disabled until the cash field holds plain digits: "1.500.000" or "abc" is refused.
                Button(
                    onClick = { showConfirmCloseDialog = true },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = actualCashText.isNotBlank() && actualCashText.all { it in '0'..'9' },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Tutup Shift", fontWeight = FontWeight.Bold) }
            }
        }
    }

    // Konfirmasi Tutup Shift
    if (showConfirmCloseDialog) {
        // Drawn outside the Scaffold and driven only by the flag. The confirm button hides the
        // dialog first and then passes the parsed amount, for example "1500000" becomes 1500000.0,
        // together with the notes or null.
        AlertDialog(
            onDismissRequest = { showConfirmCloseDialog = false },
            title = { Text("Konfirmasi Tutup Shift") },
            text = {
                Text("Shift yang ditutup tidak bisa dibuka kembali seharian ini.")
            },
            confirmButton = {
                Button(
                    onClick = { showConfirmCloseDialog = false; onCloseShift(actualCash, notesText.ifBlank { null }) },
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                ) { Text("Tutup Shift") }
            },
            dismissButton = { TextButton(onClick = { showConfirmCloseDialog = false }) { Text("Batal") } }
        )
    }
}
