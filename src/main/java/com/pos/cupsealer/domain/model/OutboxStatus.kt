/*
 * Defines four sync states: pending, syncing, synced and failed.
 */
package com.pos.cupsealer.domain.model

enum class OutboxStatus { PENDING, SYNCING, SYNCED, FAILED }
