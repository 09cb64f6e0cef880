package com.ixdeno.edictagui.dataComponents

/**
 * Defines how a photos grid is displayed.
 */
enum class EdictaPhotosGridMode {
    /** Plain grid for editing style with "X" button and optional +card */
    EDIT,

    /** Grid for quick select: highlight images that are selected*/
    SELECT,

    /** Grid for pure browsing: no highlights, no delete, no add */
    VIEW,
}
