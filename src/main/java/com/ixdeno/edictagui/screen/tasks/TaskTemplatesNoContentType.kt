/*
 * A content-type function that returns null for any item given.
 */
package com.ixdeno.edictagui.screen.tasks

object TaskTemplatesNoContentType : (Any?) -> Nothing? by { null }
