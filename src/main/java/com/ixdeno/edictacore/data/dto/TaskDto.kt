/*
 * Holds one task record, with its text, status, timestamps, proof requirements and
 * repeat-scheduling fields, for conversion through kotlinx.serialization.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * With no SerialName annotations, each snake_case property name is itself the serialized key. The
 * var properties can be changed after decoding, while the val ones stay fixed.
 */
@Serializable
data class TaskDto(
    val id: String,
    val relation_id: String,
    var title: String,
    var body: String?,
    var proof_text: String?,
    var status: String,
    val created_at: String,
    var updated_at: String,
    var read_at: String?,
    val requires_photo: Boolean,
    val requires_code: Boolean,
    var object_id: String?,
    var object_type: String?,
    var start_after_seen: Boolean,
    val max_duration: String?,
    val proof_code: String?,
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
