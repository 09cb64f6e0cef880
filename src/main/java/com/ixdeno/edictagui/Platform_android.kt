/*
 * Returns a fixed name identifying the Android platform.
 */
package com.ixdeno.edictagui

fun platform(): String = "Android"
