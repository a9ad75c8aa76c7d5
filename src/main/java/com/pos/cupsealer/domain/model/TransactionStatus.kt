/*
 * Three fixed status values; a when over them can be exhaustive.
 */
package com.pos.cupsealer.domain.model

enum class TransactionStatus { COMPLETED, VOIDED, REFUNDED }
