/*
 * Records one cashier's shift at an outlet. A new instance gets a random id, the current time and
 * OPEN status, while the closing figures stay null until supplied.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class CashierShift(
    val id: String = UUID.randomUUID().toString(),
    val outletId: String,
    val cashierId: String,
    val cashierName: String,
    val openedAt: Long = System.currentTimeMillis(),
    val closedAt: Long? = null,
    val startingCash: Double = 0.0,
    val expectedCash: Double = 0.0,
    val actualCash: Double? = null,
    val cashDifference: Double? = null,
    val notes: String? = null,
    val status: ShiftStatus = ShiftStatus.OPEN,
    /** Nothing records a separate name, so it is the cashier's. */
    val spreaderName: String = cashierName
)
