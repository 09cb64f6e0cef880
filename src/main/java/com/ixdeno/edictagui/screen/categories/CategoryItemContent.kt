/*
 * Renders one row of a lazy list of categories as a card. The card is marked selected when its id
 * matches the current selection, and a click becomes a select-or-clear call. The caller supplies
 * the items, the selected id and the callback, and each call handles one index.
 */
package com.ixdeno.edictagui.screen.categories

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixdeno.edictacore.domain.Category
import com.ixdeno.edictagui.dataComponents.EdictaCategoryCard

import java.util.UUID

class CategoryItemContent(
    private val items: List<Any>,
    private val selectedCategoryId: UUID?,
    private val onSelectCategory: (UUID?) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The cast is unchecked, so every element at a rendered index must be a Category, or a
            // ClassCastException is thrown.
            val category = items[index] as Category
            val modifier = Modifier.padding(bottom = 8.dp)
            val isSelected: Boolean = selectedCategoryId == category.id

            // Clicking the selected category clears the selection.
            val onCategoryClick = remember(
                selectedCategoryId,
                category,
                onSelectCategory,
            ) {
                {
                    // This compares against the captured selectedCategoryId, which is why that
                    // value is a remember key: a stale lambda would toggle against an old
                    // selection.
                    if (selectedCategoryId == category.id) {
                        onSelectCategory(null)
                    } else {
                        onSelectCategory(category.id)
                    }
                }
            }

            EdictaCategoryCard(
                category = category,
                modifier = modifier,
                isSelected = isSelected,
                onClick = onCategoryClick,
            )
        }
    }
}
