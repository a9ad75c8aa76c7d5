/*
 * Lists the two states a shift can take, open or closed.
 */
package com.pos.cupsealer.domain.model

enum class ShiftStatus { OPEN, CLOSED }
