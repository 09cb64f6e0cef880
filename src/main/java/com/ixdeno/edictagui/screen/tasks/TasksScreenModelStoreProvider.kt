/*
 * Returns the shared ScreenModelStore object, ignoring the string it receives.
 */
package com.ixdeno.edictagui.screen.tasks

import cafe.adriel.voyager.core.model.ScreenModelStore

object TasksScreenModelStoreProvider : (String) -> ScreenModelStore by { ScreenModelStore }
