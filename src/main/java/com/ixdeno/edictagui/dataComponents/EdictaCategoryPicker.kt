/*
 * Renders a labelled pill button showing the current profile's selected category and a centred
 * dropdown for changing it. Categories load in a coroutine when the picker enters composition. A
 * "no category" entry is always placed first, and a failed load leaves only that entry. A second
 * effect waits for the loaded list and, if nothing is selected, picks the first real category one
 * time. The caller owns both the selection and the expanded flag; the picker only reports changes
 * through onSelectCategoryId and onExpandedChange.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.CategoryRepository
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager
import java.util.UUID

@Composable
fun EdictaCategoryPicker(
    label: String,
    selectedCategoryId: UUID?,
    onSelectCategoryId: (UUID?) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    themeText: Color,
    themeBg: Color,
) {
    val noCategoryLabel = T { value_no_category }

    data class CategoryOption(val id: UUID?, val label: String)

    // Any exception from requireProfile or getCategories becomes an empty list, so the returned
    // list always has at least one entry. Example: three stored categories give four options, and
    // a failure gives one.
    suspend fun loadCategories(noCategoryLabel: String): List<CategoryOption> {
        val categoryOptions = try {
            val repository = CategoryRepository()
            val profile = AppStore.requireProfile()
            val categories = repository.getCategories(profile.id)
            categories.map { CategoryOption(id = it.id, label = it.title) }
        } catch (e: Exception) {
            emptyList()
        }

        // The "no category" entry always comes first
        val noCategoryOption = CategoryOption(id = null, label = noCategoryLabel)
        /**
         * Both branches put the null-id entry at index 0, which later code relies on when it uses
         * options.size > 1 to mean "at least one real category".
         */
        return if (categoryOptions.isEmpty()) {
            listOf(noCategoryOption)
        } else {
            listOf(noCategoryOption) + categoryOptions
        }
    }
    
    // Load categories
    var options by remember { mutableStateOf(emptyList<CategoryOption>()) }
    
    // Keyed on Unit, so this runs once while the picker stays in composition. A later change to
    // the label or profile does not reload the list.
    LaunchedEffect(Unit) {
        options = loadCategories(noCategoryLabel)
    }

    // Auto-init if needed, once the categories are loaded
    var didAutoInit by remember { mutableStateOf(false) }
    // This restarts each time options changes. The first run sees the initial empty list and does
    // nothing, so the real check happens after loading.
    LaunchedEffect(options) {
        if (!didAutoInit && options.isNotEmpty()) {
            if (selectedCategoryId == null) {
                // The null-id entry is skipped. If only "no category" exists, no callback fires
                // and the selection stays null.
                options.firstOrNull { it.id != null }?.let { first ->
                    onSelectCategoryId(first.id)
                }
            }
            // This is set even when a selection already existed. A later user choice of "no
            // category" is therefore never replaced by the auto-pick.
            didAutoInit = true
        }
    }
    
    val theme = ThemeManager.getCurrentTheme()
    val titleColor = theme.textTitle
    val pillShape = RoundedCornerShape(12.dp)
    // Holds the measured anchor width in pixels. It stays 0 until the first layout pass.
    var buttonWidthPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    val menuWidthDp = 240.dp
    
    // Centres the fixed-width menu under the anchor. Example: a 320dp anchor gives (320 − 240) / 2
    // = 40dp to the right. An anchor narrower than 240dp gives a negative shift.
    val offsetX = with(density) { 
        val diff = buttonWidthPx.toDp() - menuWidthDp
        diff / 2 
    }
    
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = onExpandedChange,
    ) {
        // menuAnchor links this column to the ExposedDropdownMenuBox. onSizeChanged feeds
        // buttonWidthPx, which drives the offset.
        Column(
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth()
                .onSizeChanged { buttonWidthPx = it.width }
        ) {
            // Label/Hint
            Text(
                text = label,
                modifier = Modifier.padding(bottom = 8.dp),
                color = theme.fieldTitle,
                style = MaterialTheme.typography.bodyMedium
            )

            // An id that matches no option falls back to the first option's label. That is the "no
            // category" text, because that entry is always first.
            val displayText = if (options.isEmpty()) {
                label // Fallback to label while categories are loading
            } else if (selectedCategoryId == null) {
                noCategoryLabel
            } else {
                options.find { it.id == selectedCategoryId }?.label ?: options.firstOrNull()?.label ?: label
            }
            
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .background(theme.buttonPrimaryBackground, RoundedCornerShape(50))
                    .clickable(enabled = options.size > 1) {
                        onExpandedChange(!expanded)
                    }
                    .padding(horizontal = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        text = displayText,
                        color = theme.buttonPrimaryText,
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.weight(1f)
                    )
                    if (options.size > 1) {
                        CompositionLocalProvider(LocalContentColor provides theme.buttonPrimaryText) {
                            ExposedDropdownMenuDefaults.TrailingIcon(
                                expanded = expanded,
                                modifier = Modifier.size(18.dp)
                            )
                        }
                    } else {
                        // Same size as the trailing icon, so the centred text keeps its position
                        // whether or not the icon is shown.
                        Spacer(modifier = Modifier.size(18.dp))
                    }
                }
            }
        }

        // The size check also hides the menu when the caller's expanded flag is true but no real
        // categories exist.
        DropdownMenu(
            expanded = expanded && options.size > 1,
            onDismissRequest = { onExpandedChange(false) },
            modifier = Modifier.width(menuWidthDp),
            offset = DpOffset(offsetX, 0.dp),
            shape = pillShape,
            containerColor = theme.buttonPrimaryBackground,
            tonalElevation = 0.dp,
            shadowElevation = 10.dp
        ) {
            // Each item reports its id, which is null for "no category", and then asks the caller
            // to collapse the menu.
            for (option in options) {
                 DropdownMenuItem(
                    text = {
                        Text(
                            text = option.label,
                            color = theme.buttonPrimaryText,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    },
                    onClick = {
                        onSelectCategoryId(option.id)
                        onExpandedChange(false)
                    }
                )
            }
        }
    }
}
