/*
 * Starts one long-running collector in AppScope that reads every event from BusinessEventBus and
 * hands each to a new BusinessEventCollector. init refuses a second collector if the job is still
 * active or the started flag is set. The completion handler clears both, so init can run again
 * after the collector ends.
 */
package com.ixdeno.edictacore.events

import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

object BusinessEventHost {

    private var collectorJob: Job? = null
    /**
     * Set before the launch so that a second init during startup is refused; only the completion
     * handler clears it.
     */
    private var initStarted = false

    fun init() {
        println("###### BusinessEventHost.init: starting (initStarted=$initStarted active=${collectorJob?.isActive})")

        val existing = collectorJob
        if (existing != null && existing.isActive) {
            println("###### BusinessEventHost.init: collector already active -> skip")
            return
        }

        // Safety net: never start twice
        if (initStarted) {
            println("###### BusinessEventHost.init: already started by another caller -> skip")
            return
        }
        initStarted = true

        // The SupervisorJob passed here becomes the coroutine's parent in place of AppScope's own
        // job.
        val job = AppScope.launch(SupervisorJob()) {
            println("###### BusinessEventHost: collector started")

            // catch only handles failures from the upstream flow; an exception thrown inside the
            // collect block ends this coroutine and runs the completion handler.
            BusinessEventBus.events
                .catch { e ->
                    println("###### BusinessEventHost: events flow failed: ${e.message}")
                    e.printStackTrace()
                }
                .collect { event ->
                    BusinessEventCollector(this).collectBusinessEvent(event)
                }
        }

        // Log why the collector ended
        job.invokeOnCompletion { cause ->
            if (cause == null) {
                println("###### BusinessEventHost: collector completed")
            } else {
                println("###### BusinessEventHost: collector stopped (cancelled/failed): ${cause.message}")
                cause.printStackTrace()
            }
            // Reset so a later init can start a new collector
            initStarted = false
            collectorJob = null
        }

        collectorJob = job
    }
}
