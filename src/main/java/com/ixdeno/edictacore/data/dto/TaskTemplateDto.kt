/*
 * Holds one task template record as a kotlinx.serialization data class, so it can be encoded and
 * decoded with its property names used as the field keys.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Only title, body and category_id are var, so they can be edited in place, while the time and
 * duration values stay as unparsed strings.
 */
@Serializable
data class TaskTemplateDto(
    val id: String,
    val owner_id: String,
    var title: String,
    var body: String?,
    var category_id: String?,
    val created_at: String,
    val requires_photo: Boolean,
    val requires_code: Boolean,
    val published: Boolean,
    val start_after_seen: Boolean,
    val max_duration: String?,
    val repeat_last_scheduled: String?,
    val visibility_until_start: String?,
    val start_at: String?,
    val start_end: String?,
    val repetitions: Int?,
    val start_random: Boolean,
    val repeat_type: String?,
    val repeat_interval: Int,
    val repeat_weekdays: List<Int>?,
    val repeat_month_day: Int
)
