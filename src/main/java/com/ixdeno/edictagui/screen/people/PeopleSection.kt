package com.ixdeno.edictagui.screen.people

/**
 * Reordering these entries changes their ordinals.
 */
internal enum class PeopleSection {
    CONNECTIONS,
    INVITATIONS,
    PEOPLE
}
