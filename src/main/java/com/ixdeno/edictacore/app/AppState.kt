/*
 * Models the app lifecycle as a closed set of states; only LoggedIn carries a profile and
 * preferences, while Error keeps a message and an optional cause.
 */
package com.ixdeno.edictacore.app

import com.ixdeno.edictacore.domain.Preference
import com.ixdeno.edictacore.domain.Profile

sealed interface AppState {
    data object Uninitialized : AppState
    data class Loading(val reason: String? = null) : AppState
    data class Error(val message: String, val cause: Throwable? = null) : AppState
    data object LoggedOut : AppState

    data class LoggedIn(
        val profile: Profile,
        val preferences: Preference
    ) : AppState
}
