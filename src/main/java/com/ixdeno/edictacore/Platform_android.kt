/*
 * Supplies the platform name string for the Android build of this code.
 */
package com.ixdeno.edictacore

fun platform(): String = "Android"
