/*
 * Defines the two accepted payment methods, CASH and QRIS_MANUAL.
 */
package com.pos.cupsealer.domain.model

enum class PaymentMethod { CASH, QRIS_MANUAL }
