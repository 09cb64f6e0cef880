/*
 * Shows a centered title naming the selected partner and, when there are at least two options, a
 * dropdown that switches the app-wide selected relation. On entering composition, a coroutine
 * loads the current profile's relations, resolves each partner's display name, and can append a
 * templates entry. A second effect, keyed on the loaded list, picks a first relation once if none
 * is selected. The selection lives in AppStore: the title reads selectedRelationId and the menu
 * items write it, while the caller owns the expanded flag through expanded and onExpandedChange.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.ixdeno.edictagui.dataComponents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.theme.ThemeManager
import java.util.UUID

@Composable
fun EdictaPartnerPicker(
    label: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    themeText: Color,
    themeBg: Color,
    showTemplates: Boolean = true,
) {
    // A null id marks the templates entry; any other id is a relation id handed straight to
    // AppStore.setSelectedRelationId.
    data class PartnerOption(val id: UUID?, val label: String)

    val currentRelationId by AppStore.selectedRelationId.collectAsState()
    val templatesLabel = T { value_templates }
    var options by remember { mutableStateOf<List<PartnerOption>>(emptyList()) }

    // Keyed on Unit, so it runs once per entry into composition; showTemplates and templatesLabel
    // are taken from that first composition, and later changes to them do not reload the list.
    LaunchedEffect(Unit) {
        suspend fun loadRelations(): List<PartnerOption> {
            // Any exception from the relation lookup as a whole gives an empty list rather than
            // failing the effect.
            val mapped = try {
                val rels = RelationRepository().getRelations(AppStore.requireProfile().id)
                val profiles = ProfileRepository()
                rels.mapNotNull { r ->
                    // A relation whose partner profile cannot be loaded is skipped
                    try {
                        val p = profiles.get(r.partnerProfile())
                        p?.let { PartnerOption(r.id, p.displayName) }
                    } catch (_: Exception) {
                        null
                    }
                }
            } catch (_: Exception) {
                emptyList()
            }
            val placeholder = PartnerOption(null, templatesLabel)
            // Example: two loaded relations A and B with showTemplates true give [A, B,
            // templates]; none loaded gives [templates]; none loaded with showTemplates false
            // leaves options empty.
            return if (showTemplates) {
                if (mapped.isEmpty()) listOf(placeholder)
                else mapped + placeholder
            } else {
                mapped
            }
        }
        options = loadRelations()
    }

    // Saveable, so the pass is not repeated when home comes back from a pushed screen (where the
    // templates entry may have been chosen).
    var didAutoInit by rememberSaveable { mutableStateOf(false) }
    // didAutoInit limits this to a single pass once the options are loaded. It only picks a
    // relation when none is selected, and the first non-null id skips the templates entry.
    LaunchedEffect(options) {
        if (!didAutoInit && options.isNotEmpty()) {
            // If only the templates entry exists, first is null and nothing is set, so the
            // selection stays null and the title shows the templates label.
            val current = currentRelationId
            if (current == null) {
                val first = options.firstOrNull { it.id != null }
                if (first != null) {
                    AppStore.setSelectedRelationId(first.id)
                }
            }
            // Set even when a relation was already selected or none was found, so a later change
            // to options will not run the pick again.
            didAutoInit = true
        }
    }

    val theme = ThemeManager.getCurrentTheme()
    val menuShape = RoundedCornerShape(12.dp)

    // Stays 0 until the anchor Box is first measured, so on that first frame the offset is (0 -
    // 240) / 2 = -120.dp.
    var anchorWidthPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current
    val menuWidth = 240.dp
    // Horizontal offset that centers the menu under the anchor
    val menuOffsetX = with(density) { anchorWidthPx.toDp() }.let { anchorWidth ->
        (anchorWidth - menuWidth) / 2
    }

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = onExpandedChange
    ) {
        Box(
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth()
                .onSizeChanged { anchorWidthPx = it.width }
                .background(themeBg),
            contentAlignment = Alignment.Center
        ) {
            Row(
                modifier = Modifier
                    .clickable(enabled = options.size > 1) { onExpandedChange(!expanded) }
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val selectedRelationId = currentRelationId
                // An empty list, while loading or after nothing was found, shows "Edicta". A
                // selected id not present in options falls back to the first option's label. A
                // null selection shows the templates label.
                val selectedLabel = when {
                    options.isEmpty() -> "Edicta"
                    selectedRelationId != null -> options.firstOrNull { it.id == selectedRelationId }?.label
                        ?: options.firstOrNull()?.label
                        ?: label
                    else -> templatesLabel
                }
                Text(
                    text = selectedLabel,
                    color = theme.textTitle,
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center
                )
                if (options.size > 1) {
                    CompositionLocalProvider(LocalContentColor provides theme.textTitle) {
                        ExposedDropdownMenuDefaults.TrailingIcon(
                            expanded = expanded,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }
        }

        DropdownMenu(
            expanded = expanded && options.size > 1,
            onDismissRequest = { onExpandedChange(false) },
            modifier = Modifier.width(menuWidth),
            offset = DpOffset(x = menuOffsetX, y = 0.dp),
            shape = menuShape,
            containerColor = theme.buttonPrimaryBackground,
            tonalElevation = 0.dp,
            shadowElevation = 10.dp
        ) {
            // Choosing an entry writes its id to AppStore (null for templates) and then closes the
            // menu; the title updates through the collected selectedRelationId.
            options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = option.label,
                            modifier = Modifier.fillMaxWidth(),
                            color = theme.buttonPrimaryText,
                            textAlign = TextAlign.Center
                        )
                    },
                    onClick = {
                        AppStore.setSelectedRelationId(option.id)
                        onExpandedChange(false)
                    }
                )
            }
        }
    }
}
