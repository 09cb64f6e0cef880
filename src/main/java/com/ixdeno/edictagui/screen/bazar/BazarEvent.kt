/*
 * Closed set of bazar screen actions, so a when over it can cover every case without an else
 * branch.
 */
package com.ixdeno.edictagui.screen.bazar

import java.util.UUID

sealed interface BazarEvent {
    object Import : BazarEvent

    data class PulledDown(val section: BazarSection) : BazarEvent

    /**
     * Rule, task and punishment selections carry only the chosen item's UUID.
     */
    data class SelectRule(val value: UUID) : BazarEvent

    data class SelectTask(val value: UUID) : BazarEvent

    data class SelectPunishment(val value: UUID) : BazarEvent

    data class SectionChanged(val section: BazarSection) : BazarEvent
}
