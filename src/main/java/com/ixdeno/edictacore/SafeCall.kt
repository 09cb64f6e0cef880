package com.ixdeno.edictacore

/**
 * Cross-platform safe call wrapper.
 * Catches Throwable (not just Exception).
 */
suspend fun <T> safeCall(block: suspend () -> T): Result<T> =
    try {
        // Any Throwable thrown by block becomes a failure instead of propagating.
        Result.success(block())
    } catch (t: Throwable) {
        Result.failure(t)
    }
