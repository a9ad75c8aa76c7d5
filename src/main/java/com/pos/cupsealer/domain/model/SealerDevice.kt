/*
 * Describes a sealer device tied to an outlet; id must be supplied, while lastSeenAt defaults to
 * the current epoch milliseconds at construction.
 */
package com.pos.cupsealer.domain.model

data class SealerDevice(
    val id: String,
    val outletId: String,
    val displayName: String = "ESP32 Cup Sealer",
    val hardwareVersion: String? = "ESP32-WROOM",
    val firmwareVersion: String? = "1.0.0",
    val lastSeenAt: Long = System.currentTimeMillis(),
    val isActive: Boolean = true
)
