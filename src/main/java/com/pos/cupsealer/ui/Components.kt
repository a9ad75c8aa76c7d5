package com.pos.cupsealer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale

/** Rupiah as the shift screen shows it: 1500000.0 becomes "Rp 1.500.000". */
fun rupiah(amount: Double): String = "Rp ${String.format(Locale("id", "ID"), "%,.0f", amount)}"

/** A label on the left and its value in bold on the right. */
@Composable
fun TotalRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text(value, fontWeight = FontWeight.Bold)
    }
}
