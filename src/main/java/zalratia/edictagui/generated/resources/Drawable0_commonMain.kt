/*
 * Declares the four PNG drawables as DrawableResource values. Each one is built lazily on the
 * first read of its Res.drawable extension property and reused afterwards.
 * _collectCommonMainDrawable0Resources reads all four properties and registers them by bare name
 * in a map the caller supplies, which is how ActualResourceCollectors fills
 * Res.allDrawableResources.
 */
package zalratia.edictagui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Res.readBytes and Res.getUri use this same prefix, so "${MD}drawable/favor.png" names the same
 * file as Res.readBytes("drawable/favor.png").
 */
private const val MD: String =
    "composeResources/zalratia.edictagui.generated.resources/"

private val applogoRoundDelegate: DrawableResource by lazy {
    DrawableResource(
        "drawable:applogo_round",
        setOf(
            ResourceItem(
        setOf(),
        "${MD}drawable/applogo_round.png", -1, -1),
        )
    )
}

public val Res.drawable.applogo_round: DrawableResource
  get() = applogoRoundDelegate

private val favorDelegate: DrawableResource by lazy {
    DrawableResource(
        "drawable:favor",
        setOf(
            ResourceItem(
        setOf(),
        "${MD}drawable/favor.png", -1, -1),
        )
    )
}

public val Res.drawable.favor: DrawableResource
  get() = favorDelegate

private val marksDelegate: DrawableResource by lazy {
    DrawableResource(
        "drawable:marks",
        setOf(
            ResourceItem(
        setOf(),
        "${MD}drawable/marks.png", -1, -1),
        )
    )
}

public val Res.drawable.marks: DrawableResource
  get() = marksDelegate

private val oathDelegate: DrawableResource by lazy {
    DrawableResource(
        "drawable:oath",
        setOf(
            ResourceItem(
        setOf(),
        "${MD}drawable/oath.png", -1, -1),
        )
    )
}

public val Res.drawable.oath: DrawableResource
  get() = oathDelegate

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Each property read triggers the lazy build of that resource, and put replaces any entry
  // already stored under the same key.
  map.put("applogo_round", Res.drawable.applogo_round)
  map.put("favor", Res.drawable.favor)
  map.put("marks", Res.drawable.marks)
  map.put("oath", Res.drawable.oath)
}
