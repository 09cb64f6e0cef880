/*
 * Immutable snapshot of the categories screen, replaced wholesale through copy by its screen
 * model.
 */
package com.ixdeno.edictagui.screen.categories

import com.ixdeno.edictacore.domain.Category
import java.util.UUID

data class CategoriesUiState(
    val categories: List<Category> = emptyList(),
    val selectedCategoryId: UUID? = null,
    val isRefreshing: Boolean = false
)
