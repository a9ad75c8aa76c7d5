/*
 * Centres the login card on the screen and keeps the form's fields in remembered state here. The
 * MutableState objects themselves are passed down, so the child both reads and writes them while
 * they persist across its recompositions. The open shift and the login callback pass through
 * unchanged.
 */
package com.pos.cupsealer.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pos.cupsealer.domain.model.CashierShift

/**
 * Owns the login form's state; AuthScreenColumnContent validates it and reports the login.
 */
@Composable
fun AuthScreen(currentOpenedShift: CashierShift?, onLoginSuccess: (String, Double) -> Unit) {
    // Starts with this outlet label already selected.
    val selectedOutlet = remember { mutableStateOf("Outlet Utama") }
    val cashierName = remember { mutableStateOf("") }
    // Kept as raw text. The callback takes a Double, so the text must become a number before the
    // login is reported.
    val startingCashText = remember { mutableStateOf("") }
    // Starts null.
    val errorMessage = remember { mutableStateOf<String?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                AuthScreenColumnContent(
                    currentShift = currentOpenedShift,
                    onLoginSuccess = onLoginSuccess,
                    selectedOutlet = selectedOutlet,
                    cashierName = cashierName,
                    startingCashText = startingCashText,
                    errorMessage = errorMessage
                )
            }
        }
    }
}
