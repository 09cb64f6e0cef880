/*
 * Holds a category as just an identifier and a title.
 */
package com.ixdeno.edictacore.domain

import java.util.UUID

data class Category(
    val id: UUID,
    val title: String,
)
