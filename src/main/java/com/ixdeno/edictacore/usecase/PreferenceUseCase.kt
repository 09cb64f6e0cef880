/*
 * Stores the preferences held in AppStore in the background. savePreference reads them on the
 * calling thread, then a coroutine writes them through the repository. It then either shows an
 * error dialog or tells the navigation bus to close the preferences screen.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.app.EdictaSeverity
import com.ixdeno.edictacore.app.showError
import com.ixdeno.edictacore.data.repository.PreferenceRepository
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PreferenceUseCase {
    /**
     * SupervisorJob keeps one failed save from cancelling the scope, so later savePreference calls
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun loadPreference() {
        // no-op
    }

    fun savePreference() {
        // Read before launching, so the coroutine stores the preferences object taken at call
        // time.
        val preference = AppStore.requirePreferences()
        println("###### savePreferences called: showAllTaskStatus: ${preference.showAllTaskStatus}")

        scope.launch {
            val preferenceRepository = PreferenceRepository()
            val result = preferenceRepository.store(preference)

            if (result.isFailure) {
                val message = result.exceptionOrNull()?.message ?: "Unknown error"

                showError(
                    severity = EdictaSeverity.ERROR,
                    title = "page_profile_create",
                    message = message,
                    confirmText = "action_ok"
                )
                // Skips the close event, so the preferences screen stays open after a failed
                // store.
                return@launch
            }

            NavigationEventBus.send(NavigationEvent.ClosePreferencesScreen)
        }
    }
}
