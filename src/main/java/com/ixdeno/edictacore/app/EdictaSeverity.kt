/*
 * Severity levels for modal errors, with ERROR as the default in ModalError.
 */
package com.ixdeno.edictacore.app

enum class EdictaSeverity { INFO, WARNING, ERROR }
