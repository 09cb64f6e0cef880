/*
 * Runs named suspend blocks repeatedly in the given scope: registerTimer stores an interval and
 * block per key, startTimer launches a looping job, and the stop methods cancel jobs. Stopping
 * keeps the definition, so a timer can be started again.
 */
package com.ixdeno.edictagui.timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppTimerManager(private val scope: CoroutineScope) {

    private data class TimerDefinition(
        val intervalMillis: Long,
        val block: suspend () -> Unit,
    )

    private val definitions = mutableMapOf<String, TimerDefinition>()
    private val jobs = mutableMapOf<String, Job>()

    /**
     * Replacing a key's definition does not affect a job already running, which keeps the old
     * block until restarted.
     */
    fun registerTimer(key: String, intervalMillis: Long, block: suspend () -> Unit) {
        definitions[key] = TimerDefinition(intervalMillis, block)
    }

    fun startTimer(key: String, runImmediately: Boolean = false) {
        if (jobs[key]?.isActive == true) {
            println("###### AppTimerManager timer already running: $key")
            return
        }
        val def = definitions[key] ?: run {
            println("###### AppTimerManager no timer registered for key: $key")
            return
        }

        jobs[key] = scope.launch {
            if (runImmediately) runTimerBlock(key, def.block)
            // Waiting starts after the block returns, so an interval of 1000 and a 200 ms block
            // give runs about 1200 ms apart.
            delay(def.intervalMillis)
            while (true) {
                runTimerBlock(key, def.block)
                delay(def.intervalMillis)
            }
        }
    }

    fun startAll(runImmediately: Boolean = false) {
        definitions.keys.forEach { startTimer(it, runImmediately) }
    }

    fun stopTimer(key: String) {
        jobs.remove(key)?.cancel()
    }

    fun stopAll() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
    }

    fun isRunning(key: String): Boolean = jobs[key]?.isActive == true

    private suspend fun runTimerBlock(key: String, block: suspend () -> Unit) {
        try {
            println("###### AppTimerManager timer fired: $key")
            block()
        } catch (t: Throwable) {
            println("###### AppTimerManager timer failed for $key: ${t.message ?: t.toString()}")
        }
    }
}
