/*
 * Collects result events from BusinessResultEventBus in AppScope and turns each recognised one
 * into a navigation request on NavigationEventBus. init skips only when the flag is set and the
 * current collector is still active. The completion handler clears both, so a later init starts
 * afresh. Each event is handled in its own try block, so a failing handler is logged and the
 * collector keeps running for later events.
 */
package com.ixdeno.edictacore.events

import com.ixdeno.edictacore.supabase.SupabaseSessionHolder
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

object BusinessResultEventHost {

    private var collectorJob: Job? = null
    private var initialized = false

    fun init() {
        // Both must hold: a set flag with a finished or missing job falls through and launches a
        // new collector.
        if (initialized && collectorJob?.isActive == true) {
            println("###### BusinessResultEventHost.init: already active")
            return
        }

        println("###### BusinessResultEventHost.init: starting (initialized=$initialized active=${collectorJob?.isActive})")

        initialized = true

        // As in BusinessEventHost, the SupervisorJob passed here becomes the coroutine's parent
        // instead of AppScope's job.
        val job = AppScope.launch(SupervisorJob()) {
            println("###### BusinessResultEventHost: collector started")

            BusinessResultEventBus.events
                .catch { e ->
                    println("###### BusinessResultEventHost: events flow failed: ${e.message}")
                    e.printStackTrace()
                }
                .collect { event ->
                    try {
                        when(event) {
                            is BusinessResultEvent.RegistrationPreliminarySessionReady -> {
                                println("###### BusinessResultEventHost: Registration preliminary session ready -> navigate to Profile screen")
                                // Throws if no session user id is set; the catch below logs the
                                // error, and this event then causes no navigation.
                                val currentUserId = SupabaseSessionHolder.userId!!
                                val currentEmail = event.email
                                // Opens the profile screen in create mode for the current user,
                                // carrying the registration email taken from the event.
                                NavigationEventBus.send(NavigationEvent.ShowProfileScreen(
                                    profileId = currentUserId,
                                    mode = ScreenMode.CREATE_ELEMENT,
                                    registrationEmail = currentEmail
                                ))
                            }
                            is BusinessResultEvent.UserLoginSuccessful -> {
                                println("###### Receiving BusinessResultEvent.UserLoginSuccessful")
                                NavigationEventBus.send(NavigationEvent.HomeScreenAsNewBase)
                            }
                            is BusinessResultEvent.RegistrationCompleted -> {
                                // A completed registration and a successful login both reset
                                // navigation so that the home screen becomes the new base.
                                NavigationEventBus.send(NavigationEvent.HomeScreenAsNewBase)
                            }
                            else -> Unit
                        }
                    } catch (e: Throwable) {
                        // Catching here instead of in the flow keeps one bad event from stopping
                        // the collector.
                        println("###### BusinessEventHost: handler failed for ${event::class.simpleName}: ${e.message}")
                        e.printStackTrace()
                    }
                }
        }

        job.invokeOnCompletion { cause ->
            if (cause == null) {
                println("###### BusinessResultEventHost: collector completed")
            } else {
                println("###### BusinessResultEventHost: collector stopped (cancelled/failed): ${cause.message}")
                cause.printStackTrace()
            }

            // Allow a later init to start a new collector
            initialized = false
            collectorJob = null
        }

        collectorJob = job
    }
}
