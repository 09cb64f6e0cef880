/*
 * Loads the profile named by the event and starts the report flow for it through MessagesUseCase.
 */
package com.ixdeno.edictagui.screen.people

import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.usecase.MessagesUseCase

internal suspend fun reportProfile(event: PeopleEvent) {
    val profile = ProfileRepository().get((event as PeopleEvent.ReportProfile).profileId)
    if (profile == null) {
        // The event is smart-cast by the earlier cast, so profileId is readable here. A missing
        // profile is only logged, and the report is skipped.
        println("###### PeopleViewModel: report profile failed, profile not found: ${event.profileId}")
        return
    }
    MessagesUseCase().startReportProfile(profile = profile)
}
