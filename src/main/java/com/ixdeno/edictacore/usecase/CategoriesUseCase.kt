/*
 * Category operations that each build a new CategoryRepository, make one repository call and
 * report the outcome instead of returning it. Success sends a BusinessResultEvent on
 * BusinessResultEventBus. For add, delete and update, a failed Result shows an error dialog
 * through showError instead, and no event is sent.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.CategoryRepository
import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus
import java.util.UUID

class CategoriesUseCase {

    /**
     * Sends CategoriesLoadSuccessful carrying whatever getCategories returns for the profile, with
     * no failure branch.
     */
    suspend fun loadCategories(profileId: UUID) {
        println("###### Usecase -> calling loadCategories.")
        val categoryRepository = CategoryRepository()

        val categories =
            categoryRepository.getCategories(profileId)
        println("###### loadCategories loading completed.")
        BusinessResultEventBus.send(
            BusinessResultEvent.CategoriesLoadSuccessful(
                categories = categories
            )
        )
    }

    suspend fun addCategory(title: String) {
        // A fresh random UUID gives each new category its id, so two calls with the same title
        // build two categories with different ids.
        val category = Category(
            id = UUID.randomUUID(),
            title = title
        )
        val categoryRepository = CategoryRepository()

        val result = categoryRepository.store(category)
        if (result.isFailure) {
            // The message falls back to "Unknown error" when the Result has no exception message,
            // and the early return keeps the success event from being sent.
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        BusinessResultEventBus.send(
            BusinessResultEvent.CategorySaveSuccessful
        )
    }

    suspend fun deleteCategory(categoryId: UUID) {
        val categoryRepository = CategoryRepository()

        val result = categoryRepository.delete(categoryId)
        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        BusinessResultEventBus.send(
            BusinessResultEvent.CategoryDeleteSuccessful
        )
    }

    suspend fun updateCategory(categoryId: UUID, title: String) {
        // Keeps the caller's id and uses the same store call as addCategory. Success sends the
        // same CategorySaveSuccessful event, so listeners cannot tell an update from an add.
        val category = Category(
            id = categoryId,
            title = title
        )
        val categoryRepository = CategoryRepository()

        val result = categoryRepository.store(category)

        if (result.isFailure) {
            showError(
                severity = EdictaSeverity.ERROR,
                title = "dialog_error",
                message = result.exceptionOrNull()?.message ?: "Unknown error",
                confirmText = "action_ok"
            )
            return
        }

        BusinessResultEventBus.send(
            BusinessResultEvent.CategorySaveSuccessful
        )
    }


}
