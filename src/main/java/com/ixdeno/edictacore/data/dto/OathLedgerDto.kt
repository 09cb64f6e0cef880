package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Entrée du livre de Serment (OathLedger).
 */
@Serializable
data class OathLedgerDto(
    val id: String,
    val profile_id: String,
    val amount: Int,
    val reason: String,
    val source_type: String? = null,
    val source_id: String? = null,
    val effective_date: String,
    val expires_at: String,
    val created_at: String,
)
