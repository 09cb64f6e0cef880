/*
 * Holds one punishment record for kotlinx.serialization; property names are the serialized keys,
 * so renaming one changes the wire format.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * With the default Json settings, every property lacks a default, so each key must appear in
 * input, even for nullable fields.
 */
@Serializable
data class PunishmentDto(
    val id: String,
    val relation_id: String,
    var title: String,
    var body: String?,
    var proof_text: String?,
    var status: String,
    val created_at: String,
    var updated_at: String,
    val requires_photo: Boolean,
    val requires_code: Boolean,
    val proof_code: String?,
    val visibility_until_start: String?,
    val start_at: String?,
    val start_end: String?,
    val repetitions: Int?,
    val start_random: Boolean
)
