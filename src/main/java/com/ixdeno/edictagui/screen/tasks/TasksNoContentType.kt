/*
 * A content-type function that gives null whatever item it receives.
 */
package com.ixdeno.edictagui.screen.tasks

object TasksNoContentType : (Any?) -> Nothing? by { null }
