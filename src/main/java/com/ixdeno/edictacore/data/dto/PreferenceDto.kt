package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * Serializable DTO for preferences.
 */
@Serializable
data class PreferenceDto(
    val id: String,
    val theme: String,
    val language: String,
    val show_all_rule_status: Boolean,
    val show_all_task_status: Boolean,
    val show_all_punishment_status: Boolean,
    val show_all_template_categories: Boolean
)
