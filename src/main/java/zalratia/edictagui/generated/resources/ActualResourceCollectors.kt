/*
 * Collects the generated resources into read-only maps keyed by bare resource name, one map per
 * resource kind, and exposes each map as an internal extension property on Res. Each map is built
 * by a lazy delegate on the first read of its property, and the same instance is returned
 * afterwards. Only the drawable map receives entries, which _collectCommonMainDrawable0Resources
 * fills; the string, string-array, plural and font maps stay empty.
 */
@file:OptIn(InternalResourceApi::class)

package zalratia.edictagui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

private val allDrawableResourcesDelegate: Map<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().apply {
        // The collector writes into the map while apply is still building it. It adds four entries
        // keyed like "favor", not by the resource id "drawable:favor".
        _collectCommonMainDrawable0Resources(this)
    }
}

private val allStringResourcesDelegate: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>().apply {
        // This object intently left blank.
    }
}

private val allStringArrayResourcesDelegate: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {
        // This object intently left blank.
    }
}

private val allPluralStringResourcesDelegate: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
        // This object intently left blank.
    }
}

private val allFontResourcesDelegate: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {
        // This object intently left blank.
    }
}

internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() {
        return allDrawableResourcesDelegate
    }

internal val Res.allStringResources: Map<String, StringResource>
    get() {
        return allStringResourcesDelegate
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() {
        return allStringArrayResourcesDelegate
    }

internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() {
        return allPluralStringResourcesDelegate
    }

internal val Res.allFontResources: Map<String, FontResource>
    get() {
        return allFontResourcesDelegate
    }
