package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

/**
 * PunishmentTemplateDto: modelo de datos para plantilla de castigo.
 *
 * - Incluye información para publicación, campos opcionales como body y categoría, y validaciones (foto/código).
 */
@Serializable
data class PunishmentTemplateDto(
    val id: String,
    val owner_id: String,
    var title: String,
    var body: String?,
    var category_id: String?,
    val created_at: String,
    val requires_photo: Boolean,
    val requires_code: Boolean,
    val published: Boolean,
    val visibility_until_start: String?,
    val start_at: String?,
    val start_end: String?,
    val repetitions: Int?,
    val start_random: Boolean
)
