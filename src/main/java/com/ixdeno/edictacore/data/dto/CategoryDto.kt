/*
 * Serializable record of a category with its id, owner id and title.
 */
package com.ixdeno.edictacore.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CategoryDto(
    val id: String,
    val owner_id: String,
    val title: String
)
