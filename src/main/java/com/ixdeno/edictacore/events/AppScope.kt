/*
 * Application-wide coroutine scope on the default dispatcher, whose supervisor job keeps one
 * child's failure from cancelling the others.
 */
package com.ixdeno.edictacore.events

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object AppScope : CoroutineScope {
    private val job = SupervisorJob()
    override val coroutineContext = Dispatchers.Default + job
}
