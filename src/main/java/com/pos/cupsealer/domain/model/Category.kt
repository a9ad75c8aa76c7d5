/*
 * A named category tied to one outlet, with a sortOrder that defaults to 0.
 */
package com.pos.cupsealer.domain.model

import java.util.UUID

data class Category(
    val id: String = UUID.randomUUID().toString(),
    val outletId: String,
    val name: String,
    val sortOrder: Int = 0
)
