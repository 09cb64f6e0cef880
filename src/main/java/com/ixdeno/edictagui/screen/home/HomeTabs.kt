/*
 * Supplies the home screen's tabs: a fixed primary list, plus overflow tabs that depend on the
 * profile's role and relations and are split into rows of four.
 */
package com.ixdeno.edictagui.screen.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import cafe.adriel.voyager.navigator.tab.Tab
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.RelationRepository
import com.ixdeno.edictacore.domain.AppRole
import com.ixdeno.edictagui.screen.balance.BalanceTab
import com.ixdeno.edictagui.screen.bazar.BazarTab
import com.ixdeno.edictagui.screen.categories.CategoriesTab
import com.ixdeno.edictagui.screen.mailbox.MailboxTab
import com.ixdeno.edictagui.screen.people.PeopleTab
import com.ixdeno.edictagui.screen.punishments.PunishmentsTab
import com.ixdeno.edictagui.screen.rules.RulesTab
import com.ixdeno.edictagui.screen.tasks.TasksTab
import com.ixdeno.edictagui.screen.whistle.WhistleTab
import kotlin.collections.chunked

internal object HomeTabs {

    val primary: List<Tab> = listOf(
        MailboxTab,
        RulesTab,
        TasksTab,
        PunishmentsTab,
    )

    @Composable
    fun moreRows(): List<List<Tab>> {
        val profile = AppStore.requireProfile()
        // The flag starts false and is updated once the repository answers, so the Whistle tab
        // appears only on a later recomposition; a new profile id starts the lookup again.
        val relationStateFlow = produceState(initialValue = false, profile.id) {
            value = RelationRepository().hasRelations(profile.id)
        }

        println("###### HomeTabs.moreRows hasRelations: ${relationStateFlow.value}")

        val relationTabs = buildList<Tab> {
            add(PeopleTab)
            if (profile.role == AppRole.ACTIVE) {
                add(BazarTab)
            }
            add(CategoriesTab)
            // Needs both the active role and confirmed relations, so the tab stays hidden while
            // the lookup is pending.
            if (profile.role == AppRole.ACTIVE && relationStateFlow.value) {
                add(WhistleTab)
            }
            add(BalanceTab)
        }

        // An active profile with relations gives five tabs, which become one row of four and one
        // row of one; any other profile gets a single row.
        return relationTabs.chunked(4)
    }

}
