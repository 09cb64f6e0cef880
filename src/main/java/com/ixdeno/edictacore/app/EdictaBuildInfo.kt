/*
 * Holds compile-time constants for the app's version name and version code.
 */
package com.ixdeno.edictacore.app

object EdictaBuildInfo {
    const val APP_VERSION = "V1.0.0-RC2"
    const val APP_VERSION_CODE = 67
}
