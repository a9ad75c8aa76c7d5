/*
 * Holds one outbox record: an entity's JSON payload with its status, retry count and last error,
 * defaulting to PENDING with a random UUID.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class SyncOutboxItem(
    val id: String = UUID.randomUUID().toString(),
    val entityType: String,
    val entityId: String,
    val payloadJson: String,
    val status: OutboxStatus = OutboxStatus.PENDING,
    val retryCount: Int = 0,
    val lastError: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
)
