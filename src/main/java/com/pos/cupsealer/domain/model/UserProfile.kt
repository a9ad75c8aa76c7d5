/*
 * User record tied to an organization and outlet; defaults are a random UUID id, null pinHash and
 * active true.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class UserProfile(
    val id: String = UUID.randomUUID().toString(),
    val organizationId: String,
    val outletId: String,
    val fullName: String,
    val role: UserRole,
    val pinHash: String? = null,
    val active: Boolean = true
)
