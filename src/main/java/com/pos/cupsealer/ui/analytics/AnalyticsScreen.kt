/*
 * Builds a sales and cup reconciliation report from the transaction and sealer-event lists it is
 * given, recomputing everything on each recomposition. Only completed sales count toward revenue,
 * cups sold and the hourly rows; voided sales are only counted. Sealed cups are the events typed
 * SEAL_COMPLETED, and the difference between sealed and sold cups is shown directly.
 */
package com.pos.cupsealer.ui.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.pos.cupsealer.data.local.dao.HourlyAggregate
import com.pos.cupsealer.domain.model.PosTransaction
import com.pos.cupsealer.domain.model.SealerEvent
import com.pos.cupsealer.domain.model.TransactionStatus
import com.pos.cupsealer.ui.BackTopBar
import com.pos.cupsealer.ui.TotalRow
import com.pos.cupsealer.ui.rupiah
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun AnalyticsScreen(
    transactions: List<PosTransaction>,
    events: List<SealerEvent>,
    onBack: () -> Unit
) {
    // Statuses other than COMPLETED and VOIDED appear in neither count.
    val completed = transactions.filter { it.status == TransactionStatus.COMPLETED }
    val voidedCount = transactions.count { it.status == TransactionStatus.VOIDED }
    val cupsSold = completed.sumOf { it.unitCount }
    // The sold and sealed counts come from two different lists, so they reconcile only as far as
    // both lists cover the same period.
    val cupsSealed = events.count { it.eventType == "SEAL_COMPLETED" }
    // Truncates each sale to its hour in the device's time zone: a sale at 14:37 falls in "14:00".
    val hourFormat = SimpleDateFormat("HH:00", Locale("id", "ID"))
    // The key holds the hour but not the day, so a sale at 09:15 on one day and one at 09:40 on
    // another share the "09:00" row. The zero-padded text sorts in clock order.
    val hourly = completed.groupBy { hourFormat.format(Date(it.createdAt)) }
        .map { (hour, sales) -> HourlyAggregate(hour, sales.size, sales.sumOf { it.totalAmount }) }
        .sortedBy { it.hourBucket }

    Scaffold(
        topBar = { BackTopBar("Laporan & Rekonsiliasi", onBack) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Penjualan", fontWeight = FontWeight.Bold)
            TotalRow("Transaksi selesai", "${completed.size}")
            TotalRow("Pendapatan", rupiah(completed.sumOf { it.totalAmount }))
            TotalRow("Transaksi dibatalkan", "$voidedCount")
            HorizontalDivider()
            Text("Rekonsiliasi Cup", fontWeight = FontWeight.Bold)
            TotalRow("Cup terjual", "$cupsSold")
            TotalRow("Cup disegel", "$cupsSealed")
            // Negative when more cups were sold than sealed: 12 sealed and 15 sold shows -3.
            TotalRow("Selisih (disegel - terjual)", "${cupsSealed - cupsSold}")
            HorizontalDivider()
            Text("Per Jam", fontWeight = FontWeight.Bold)
            // Only hours with at least one completed sale get a row.
            hourly.forEach { TotalRow(it.hourBucket, "${it.count} trx • ${rupiah(it.totalRevenue)}") }
        }
    }
}
