package com.ixdeno.edictagui.dataComponents

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictagui.component.EdictaDropDown
import com.ixdeno.edictagui.localization.T

/**
 * Drop-down of the current user's relations - one option per relation (keyed by
 * `relation.id`), labelled with the partner profile's display name - plus a
 * templates pseudo-option that has no relation id.
 *
 * [showTemplates] controls whether the templates pseudo-option is appended.
 * Defaults to true.
 *
 * When [showTemplates] is false, the templates option is never appended -
 * so a list that happens to resolve to empty yields no options at all.
 */
@Composable
fun EdictaPartnerDropDown(
    label: String? = null,
    selectedKey: String?,
    onSelectedKeyChange: (String?) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    menuWidth: Dp = 240.dp,
    labelAbove: Boolean = true,
    showTemplates: Boolean = true
) {
    val templatesLabel = T { value_templates }
    var options by remember { mutableStateOf<List<PartnerOption>>(emptyList()) }

    // Keyed on Unit, so loading runs once per entry into composition; later changes to
    // showTemplates or the label do not reload.
    LaunchedEffect(Unit) { options = loadRelations(templatesLabel, showTemplates) }

    // A null id is the templates entry, so it gets TEMPLATES_KEY; choosing it passes that string,
    // not null, to onSelectedKeyChange.
    val items = options.map { (it.id?.toString() ?: TEMPLATES_KEY) to it.label }
    EdictaDropDown(
        label = label,
        options = items,
        selectedKey = selectedKey ?: "",
        onSelectedKeyChange = onSelectedKeyChange,
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        menuWidth = menuWidth,
        labelAbove = labelAbove,
        allowEmptySelection = true
    )
}

private suspend fun loadRelations(templatesLabel: String, showTemplates: Boolean): List<PartnerOption> {
    // Any failure here, including no profile, yields an empty relation list rather than an error.
    val maps = try {
        val relationRepo = RelationRepository()
        val me = AppStore.requireProfile()
        val relations = relationRepo.getRelations(me.id)
        val profileRepo = ProfileRepository()
        relations.mapNotNull { r ->
            try {
                profileRepo.get(r.partnerProfile())?.let { PartnerOption(r.id, it.displayName) }
            } catch (_: Exception) {
                null
            }
        }
    } catch (_: Exception) {
        emptyList()
    }
    val templates = PartnerOption(null, templatesLabel)
    if (!showTemplates) return maps
    return if (maps.isEmpty()) listOf(templates) else maps + templates
}

/**
 * Underscores never appear in a UUID's string form, so this key cannot match a relation id.
 */
private const val TEMPLATES_KEY = "__templates__"
