/*
 * Three role values, one held by each UserProfile through its role field.
 */
package com.pos.cupsealer.domain.model

enum class UserRole { OWNER, MANAGER, CASHIER }
