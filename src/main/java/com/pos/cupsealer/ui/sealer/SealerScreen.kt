/*
 * Shows the sealer's connection state and running seal count, buttons to toggle the connection and
 * start demo events, and the list of seal events. Apart from a time formatter, the screen holds no
 * state. Connection changes and demo events go to callbacks, and the new flag, count and events
 * come back as parameters.
 */
package com.pos.cupsealer.ui.sealer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pos.cupsealer.domain.model.SealerEvent
import com.pos.cupsealer.ui.BackTopBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun SealerScreen(
    bleConnected: Boolean,
    cumulativeCount: Long,
    events: List<SealerEvent>,
    onToggleConnection: () -> Unit,
    onStartDemoEvents: () -> Unit,
    onBack: () -> Unit
) {
    // Remembered, so one formatter serves every recomposition. Each event time is shown in 24-hour
    // form in the device's time zone.
    val timeFormat = remember { SimpleDateFormat("HH:mm:ss", Locale("id", "ID")) }

    Scaffold(
        topBar = { BackTopBar("Cup Sealer ESP32", onBack) }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The card colour follows the connection flag.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = if (bleConnected) Color(0xFFDCFCE7) else Color(0xFFFEE2E2))
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(if (bleConnected) "Terhubung" else "Terputus", fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    // This count comes from the caller, not from the list below.
                    Text("Total seal: $cumulativeCount", fontSize = 16.sp)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The label flips with the flag, and the caller decides what a toggle does.
                Button(onClick = onToggleConnection) { Text(if (bleConnected) "Putuskan" else "Hubungkan") }
                // Enabled whether or not the sealer is connected.
                OutlinedButton(onClick = onStartDemoEvents) { Text("Mulai Demo") }
            }
            Text("Event Seal", fontWeight = FontWeight.Bold)
            // Events are listed in the order given. Each row shows its sequence, the running total
            // at that event, its time and its type.
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                items(events) { event ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text("#${event.sequence} • total ${event.cumulativeCount}", fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        Text("${timeFormat.format(Date(event.occurredAt))} ${event.eventType}", fontSize = 12.sp, color = MaterialTheme.colorScheme.outline)
                    }
                }
            }
        }
    }
}
