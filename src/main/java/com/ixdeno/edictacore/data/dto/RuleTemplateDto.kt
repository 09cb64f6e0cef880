/*
 * Holds one rule template as a kotlinx-serializable record; its snake_case property names act
 * directly as the JSON keys.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Dates and durations stay raw strings; only title, body and category_id are var. No property has
 * a default, so decoding throws when a key such as repeat_interval is absent.
 */
@Serializable
data class RuleTemplateDto(
    val id: String,
    val owner_id: String,
    var title: String,
    var body: String?,
    var category_id: String?,
    val created_at: String,

    // Flags
    val requires_photo: Boolean,
    val requires_code: Boolean,
    val published: Boolean,
    val start_after_seen: Boolean,

    // Duración máxima
    val max_duration: String?,

    // Última programación
    val repeat_last_scheduled: String?,
    val visibility_until_start: String?,

    // Fechas de inicio y fin
    val start_at: String?,
    val start_end: String?,

    // Repeticiones
    val repetitions: Int?,

    // Inicio aleatorio
    val start_random: Boolean,

    // Repetición
    val repeat_type: String?,
    val repeat_interval: Int,
    val repeat_weekdays: List<Int>?,
    val repeat_month_day: Int
)
