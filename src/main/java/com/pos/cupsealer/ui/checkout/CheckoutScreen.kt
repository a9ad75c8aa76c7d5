/*
 * Shows the order lines and totals, lets the cashier choose cash or QRIS, and works out the change
 * for cash payments. Payment is reported once through onPay. Cash passes the method, the amount
 * tendered and the change with no reference. QRIS passes the method and the reference with no
 * amounts. The pay button is enabled for QRIS, or for cash that covers the total.
 */
package com.pos.cupsealer.ui.checkout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pos.cupsealer.domain.model.CartItem
import com.pos.cupsealer.domain.model.PaymentMethod
import com.pos.cupsealer.ui.BackTopBar
import com.pos.cupsealer.ui.TotalRow
import com.pos.cupsealer.ui.rupiah

@Composable
fun CheckoutScreen(
    cartItems: List<CartItem>,
    discountAmount: Double,
    onBack: () -> Unit,
    onPay: (PaymentMethod, Double?, Double?, String?) -> Unit
) {
    // Every visit starts on cash.
    var method by remember { mutableStateOf(PaymentMethod.CASH) }
    // Both inputs are kept when switching methods, but only the selected method's value is sent.
    var cashText by remember { mutableStateOf("") }
    var refNumber by remember { mutableStateOf("") }
    val subtotal = cartItems.sumOf { it.lineTotal }
    // The same total CheckoutRoute records: never below zero.
    val total = (subtotal - discountAmount).coerceAtLeast(0.0)
    // Empty or non-numeric text gives null, so no change can be worked out.
    val cashTendered = cashText.toDoubleOrNull()
    // null while the cash tendered does not cover the total.
    val changeDue = cashTendered?.let { it - total }?.takeIf { it >= 0.0 }
    // With a total of 18000, tendering 20000 gives change of 2000 and enables paying. Tendering
    // 15000 gives -3000, which becomes null and disables the button.
    val payable = method == PaymentMethod.QRIS_MANUAL || changeDue != null

    Scaffold(
        topBar = { BackTopBar("Pembayaran", onBack) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A line with a variant is labelled with the variant in parentheses after the product
            // name.
            cartItems.forEach { item ->
                val name = item.product.name + (item.selectedVariant?.let { " (${it.name})" } ?: "")
                TotalRow("${item.quantity}x $name", rupiah(item.lineTotal))
            }
            HorizontalDivider()
            TotalRow("Subtotal", rupiah(subtotal))
            TotalRow("Diskon", rupiah(discountAmount))
            TotalRow("Total Bayar", rupiah(total))
            HorizontalDivider()
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = method == PaymentMethod.CASH, onClick = { method = PaymentMethod.CASH }, label = { Text("Tunai") })
                FilterChip(selected = method == PaymentMethod.QRIS_MANUAL, onClick = { method = PaymentMethod.QRIS_MANUAL }, label = { Text("QRIS") })
            }
            if (method == PaymentMethod.CASH) {
                OutlinedTextField(
                    value = cashText,
                    onValueChange = { cashText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Uang Diterima (Rp)") },
                    singleLine = true
                )
                // Shows the shortfall text whenever change is null, including while the field is
                // still empty.
                TotalRow("Kembalian", changeDue?.let { rupiah(it) } ?: "Uang kurang")
            } else {
                OutlinedTextField(
                    value = refNumber,
                    onValueChange = { refNumber = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nomor Referensi QRIS") },
                    singleLine = true
                )
            }
            // Sends the change computed above, so a cash payment always carries a change of at
            // least zero.
            Button(
                onClick = {
                    if (method == PaymentMethod.CASH) onPay(method, cashTendered, changeDue, null)
                    else onPay(method, null, null, refNumber)
                },
                enabled = payable,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp)
            ) { Text("Bayar ${rupiah(total)}", fontWeight = FontWeight.Bold) }
        }
    }
}
