package com.pos.cupsealer.data.local.entity

/**
 * Status is a free string, so the compiler checks none of its values.
 */
data class SyncOutboxEntity(
    val id: String,
    val entityType: String,
    val entityId: String,
    val payloadJson: String,
    val status: String,
    val retryCount: Int,
    val lastError: String?,
    val createdAt: Long,
    val updatedAt: Long
)
