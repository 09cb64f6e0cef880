/*
 * Six screen modes: a create and edit pair for elements, templates and drafts.
 */
package com.ixdeno.edictacore.events

enum class ScreenMode {
    CREATE_ELEMENT, EDIT_ELEMENT,
    CREATE_TEMPLATE, EDIT_TEMPLATE,
    CREATE_DRAFT, EDIT_DRAFT
}
