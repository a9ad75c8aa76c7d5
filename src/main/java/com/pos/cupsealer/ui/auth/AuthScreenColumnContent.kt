/*
 * Renders the cashier sign-in form that either opens a new shift or resumes an open one, and
 * checks the input before handing it on. The caller owns the four MutableState holders. The text
 * fields write into them as the user types, and the button passes them to loginClick. That
 * function either sets errorMessage, or clears it and calls onLoginSuccess with the name and
 * starting cash. Whether currentShift is null decides both the starting-cash field and the button
 * label.
 */
package com.pos.cupsealer.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.Store
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pos.cupsealer.domain.model.CashierShift

@Composable
internal fun ColumnScope.AuthScreenColumnContent(
    currentShift: CashierShift?,
    onLoginSuccess: (String, Double) -> Unit,
    selectedOutlet: MutableState<String>,
    cashierName: MutableState<String>,
    startingCashText: MutableState<String>,
    errorMessage: MutableState<String?>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Icon(
            imageVector = Icons.Default.PointOfSale,
            contentDescription = "POS Logo",
            modifier = Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Text(
            text = "POS Cup Sealer",
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Masuk Kasir & Buka Shift",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
        )
        Divider(modifier = Modifier.padding(vertical = 4.dp))

        // Outlet field is read-only; the value is chosen elsewhere
        OutlinedTextField(
            value = selectedOutlet.value,
            onValueChange = { selectedOutlet.value = it },
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text("Outlet") },
            leadingIcon = { Icon(Icons.Default.Store, contentDescription = null) }
        )
        OutlinedTextField(
            value = cashierName.value,
            onValueChange = { cashierName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Nama Kasir") }
        )

        // A null shift means opening a new one, so the starting-cash field appears. The button
        // label below follows the same test.
        if (currentShift == null) {
            // No open shift yet: ask for the starting cash
            OutlinedTextField(
                value = startingCashText.value,
                onValueChange = { startingCashText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Modal Awal") }
            )
        } else {
            // With a shift open, the starting-cash field is replaced by this card, but
            // startingCashText keeps whatever it held and still goes through loginClick on each
            // tap.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer
                )
            ) {
                Text(
                    text = "Shift sedang aktif",
                    modifier = Modifier.padding(16.dp),
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // errorMessage is an interface property, so its value cannot be smart-cast after this null
        // test. That is why the Text call below needs the elvis fallback.
        if (errorMessage.value != null) {
            Text(
                text = errorMessage.value ?: "",
                color = MaterialTheme.colorScheme.error,
                fontSize = 13.sp
            )
        }

        // Each tap validates the current state values. Writing errorMessage in loginClick makes
        // this composable recompose, which shows or hides the error text above.
        Button(
            onClick = { loginClick(onLoginSuccess, cashierName, errorMessage, startingCashText) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text(if (currentShift == null) "Buka Shift" else "Lanjutkan Shift")
        }
    }
}

/**
 * A blank cashier name, or starting cash that is not plain digits, is rejected. When a shift is
 * already open, the hidden starting-cash text is still parsed and passed on.
 */
private fun loginClick(
    onLoginSuccess: (String, Double) -> Unit,
    cashierName: MutableState<String>,
    errorMessage: MutableState<String?>,
    startingCashText: MutableState<String>
) {
    // The checks run in order, so a blank name is reported even when the cash text is also
    // invalid, and only one message shows at a time. isBlank also rejects a name made only of
    // spaces.
    if (cashierName.value.isBlank()) {
        errorMessage.value = "Nama kasir tidak boleh kosong"
    } else if (!startingCashText.value.all { it in '0'..'9' }) {
        // "abc", "150,000" and "150.000" are refused rather than read as 0.0 or 150.0.
        errorMessage.value = "Modal awal harus berupa angka"
    } else {
        // Empty text gives null, so the shift opens with 0.0.
        val cash = startingCashText.value.toDoubleOrNull() ?: 0.0
        // The error is cleared before the callback so an earlier message does not stay if this
        // screen remains composed. For example, "150000" passes the digit check and reaches
        // onLoginSuccess as 150000.0. An empty text also passes, because all() returns true for an
        // empty string.
        errorMessage.value = null
        onLoginSuccess(cashierName.value, cash)
    }
}
