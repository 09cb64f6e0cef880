/*
 * Holds one rule record as plain fields that kotlinx.serialization maps to and from its serialized
 * form, using the property names as keys, so the snake_case names must match the stored format
 * exactly.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Only title, body, breaches, status and updated_at are var, so only they can be changed in place
 * after decoding; timestamps and max_duration stay as unparsed strings.
 */
@Serializable
data class RuleDto(
    val id: String,
    val relation_id: String,

    // ===== CONTENIDO =====
    var title: String,
    var body: String?,
    var breaches: Int,
    var status: String,

    // ===== AUDITORIA / SISTEMA =====
    val created_at: String,
    val archived_at: String?,
    var updated_at: String,

    // ===== VALIDACIÓN =====
    val requires_photo: Boolean,
    val requires_code: Boolean,

    // ===== DESBLOQUEO =====
    val start_after_seen: Boolean,

    // ===== TIEMPO =====
    val max_duration: String?,

    // ===== VISIBILIDAD / PROGRAMACIÓN =====
    val repeat_last_scheduled: String?,
    val visibility_until_start: String?,

    // ===== INICIO =====
    val start_at: String?,
    val start_end: String?,
    val repetitions: Int?,
    val start_random: Boolean,

    // ===== REPETICIÓN =====
    val repeat_type: String?,
    val repeat_interval: Int,   // cada X días / semanas / meses
    val repeat_weekdays: List<Int>?,
    val repeat_month_day: Int,  // día del mes para mensual
)
