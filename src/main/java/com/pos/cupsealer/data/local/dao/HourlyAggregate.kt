/*
 * Holds one time bucket's count and revenue, with revenue defaulting to zero.
 */
package com.pos.cupsealer.data.local.dao

data class HourlyAggregate(
    val hourBucket: String,
    val count: Int,
    val totalRevenue: Double = 0.0,
)
