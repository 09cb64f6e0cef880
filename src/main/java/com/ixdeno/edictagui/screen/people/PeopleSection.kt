/*
 * Three fixed section constants whose ordinals follow declaration order, with CONNECTIONS as 0.
 */
package com.ixdeno.edictagui.screen.people

enum class PeopleSection {
    CONNECTIONS,
    INVITATIONS,
    PEOPLE
}
