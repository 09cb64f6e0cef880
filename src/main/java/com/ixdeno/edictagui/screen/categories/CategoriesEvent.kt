/*
 * The events the categories screen can raise: adding, retitling, deleting or selecting a category,
 * and a pull-down gesture.
 */
package com.ixdeno.edictagui.screen.categories

import java.util.UUID

sealed interface CategoriesEvent {
    data class AddCategory(val title: String) : CategoriesEvent
    data class UpdateCategory(val categoryId: UUID, val title: String) : CategoriesEvent
    data class DeleteCategory(val categoryId: UUID) : CategoriesEvent
    data class SelectCategory(val categoryId: UUID?) : CategoriesEvent // toggle
    object PulledDown : CategoriesEvent
}
