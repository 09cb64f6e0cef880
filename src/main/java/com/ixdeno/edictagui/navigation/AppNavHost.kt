/*
 * Decides at the root what the app shows for an AppState: a spinner while the client version is
 * checked and then the session restored, otherwise a Voyager navigator that starts on Home when
 * logged in and on Login in every other case. The two loading phases hand over by moving the
 * Loading reason from a check_version prefix to a restore_ prefix, and each phase's effect starts
 * the next. Once logged in, stored preferences set language and theme, a 60-second timer and an
 * on-resume hook run maintenance, and the navigator sits inside a side-menu drawer. Each navigator
 * collects NavigationEventBus events for as long as it is composed and turns each event into a
 * push, pop, stack replacement or drawer move.
 */
package com.ixdeno.edictagui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.transitions.SlideTransition
import com.ixdeno.edictacore.app.AppState
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.events.NavigationEvent
import com.ixdeno.edictacore.events.NavigationEventBus
import com.ixdeno.edictacore.events.ScreenMode
import com.ixdeno.edictacore.usecase.CheckVersionUseCase
import com.ixdeno.edictacore.usecase.UserLoginUseCase
import com.ixdeno.edictagui.localization.AppLanguage
import com.ixdeno.edictagui.localization.T
import com.ixdeno.edictagui.screen.avatarPicker.AvatarPickerScreenNav
import com.ixdeno.edictagui.screen.home.HomeScreenNav
import com.ixdeno.edictagui.screen.invitation.InvitationScreenNav
import com.ixdeno.edictagui.screen.invitationCode.InvitationCodeScreenNav
import com.ixdeno.edictagui.screen.login.LoginScreenNav
import com.ixdeno.edictagui.screen.message.MessageScreenNav
import com.ixdeno.edictagui.screen.password.PasswordScreenNav
import com.ixdeno.edictagui.screen.preferences.PreferencesScreenNav
import com.ixdeno.edictagui.screen.profile.ProfileScreenNav
import com.ixdeno.edictagui.screen.punishment.PunishmentScreenNav
import com.ixdeno.edictagui.screen.punishmentProof.PunishmentProofScreenNav
import com.ixdeno.edictagui.screen.redeemCode.RedeemCodeScreenNav
import com.ixdeno.edictagui.screen.register.RegisterScreenNav
import com.ixdeno.edictagui.screen.relationPicker.RelationPickerScreenNav
import com.ixdeno.edictagui.screen.rule.RuleScreenNav
import com.ixdeno.edictagui.screen.task.TaskScreenNav
import com.ixdeno.edictagui.screen.taskProof.TaskProofScreenNav
import com.ixdeno.edictagui.screen.timePlan.TimePlanScreenNav
import com.ixdeno.edictagui.theme.ThemeCatalog
import com.ixdeno.edictagui.theme.ThemeManager
import com.ixdeno.edictagui.timer.AppTimerManager
import io.ktor.http.Url
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each loading branch returns early, so the effects and navigators further down exist only once
 * neither phase matches; a Loading state whose reason has neither prefix, including a null reason,
 * falls through and shows the login navigator.
 */
@Composable
fun AppNavHost(
    appState: AppState,
    deepLinkUri: String? = null,
    onRegistrationDeepLink: suspend (String) -> Unit = { },
    onExitApp: () -> Unit = {}
) {

    // --- Client version check (centralized) ---
    // --- Client version check (centralized) + Session restore (while Loading) ---
    val isChecking =
        appState is AppState.Uninitialized ||
                (appState is AppState.Loading && (appState.reason ?: "").startsWith("check_version"))

    // Uninitialized makes both flags true, but isChecking is tested first, so an uninitialized app
    // always starts with the version check. Example: Loading("restore_session") gives isChecking
    // false and isRestoring true.
    val isRestoring =
        appState is AppState.Uninitialized ||
                (appState is AppState.Loading && (appState.reason ?: "").startsWith("restore_"))

    if (isChecking) {
        val currentTheme = ThemeManager.getCurrentTheme()

        // Keyed on Unit, so the switch from Uninitialized to Loading("check_version") recomposes
        // into the same branch without relaunching the check; the effect is cancelled only when
        // the reason leaves the check_version prefix and this branch stops being composed.
        LaunchedEffect(Unit) {

            if (appState is AppState.Uninitialized) {
                // Moving to Loading keeps isChecking true, so the spinner stays up while the check
                // runs.
                AppStore.setLoading("check_version")
            }

            val ok: Boolean = try {
                CheckVersionUseCase().checkVersion()   // kannst Exceptions hier bewusst SICHTBAR lassen
            } catch (e: CancellationException) {
                println("###### AppNavHost: checkVersion cancelled (leaving composition)")
                // Returns without touching the store, so a check cancelled part-way neither exits
                // the app nor starts the restore.
                return@LaunchedEffect
            } catch (e: Throwable) {
                // echte Fehler wollen wir nicht verstecken
                println("###### AppNavHost: checkVersion failed: ${e.message}")
                // Any other failure counts as a passed check, so an error while checking does not
                // block start-up; only a returned false exits the app.
                true
            }

            // On success the reason becomes restore_session, which makes isChecking false and
            // isRestoring true; that recomposition disposes this effect and starts the restore
            // branch's effect.
            if (!ok) {
                println("###### AppNavHost: version too low -> exit app")
                // The store stays in Loading on this path, so the spinner remains while onExitApp
                // runs.
                onExitApp()
            } else {
                // WICHTIG: Jetzt Session wiederherstellen, solange Loading bleibt
                AppStore.setLoading("restore_session")
            }
        }

        // Preferences are applied only after login, so the spinner uses whatever theme
        // ThemeManager holds at start-up.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(currentTheme.backgroundPrimary),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = currentTheme.textTitle)
        }

        return
    } else if (isRestoring){
        val currentTheme = ThemeManager.getCurrentTheme()

        // Keyed on Unit and started once when this branch first composes, right after the check
        // branch hands over.
        LaunchedEffect(Unit) {
            if (appState is AppState.Uninitialized) {
                AppStore.setLoading("restore_session")
            }

            val restored: Boolean = try {
                UserLoginUseCase().trySessionRestore()
            } catch (e: CancellationException) {
                println("###### AppNavHost: trySessionRestore cancelled (leaving composition)")
                return@LaunchedEffect
            } catch (e: Throwable) {
                // echte Fehler wollen wir nicht verstecken
                println("###### AppNavHost: trySessionRestore failed: ${e.message}")
                // A failed restore counts as no session, so start-up ends on the login screen
                // instead of staying on the spinner.
                false
            }

            if (!restored) {
                println("###### AppNavHost: no session restored -> LoggedOut")
                // LoggedOut ends the Loading state, so the next composition passes both checks and
                // shows the login navigator.
                AppStore.setLoggedOut()
            } else {
                // Nothing is written to the store on this path, so the spinner remains until
                // appState becomes something other than a restore_ Loading state.
                println("###### AppNavHost: session restored")
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeManager.getCurrentTheme().backgroundPrimary),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(color = currentTheme.textTitle)
        }

        return
    }

    // Keyed on the URI, so a new deep link runs the check again while recompositions with the same
    // string do not; it is reached only after both loading phases, so a link given during start-up
    // is handled once loading ends.
    LaunchedEffect(deepLinkUri) {
        if (!deepLinkUri.isNullOrBlank() && isRegistrationCallBack(deepLinkUri))
        {
            println("###### AppNavHost: Registration Deeplink received uri=$deepLinkUri")
            onRegistrationDeepLink(deepLinkUri)
        }
    }

    // Keyed on the AppState instance, so preferences are applied again whenever a new LoggedIn
    // state arrives, not just once per login; other states leave language and theme as they are.
    LaunchedEffect(appState) {
        if (appState is AppState.LoggedIn) {
            val prefs = AppStore.requirePreferences()
            println("###### AppNavHost Themekey: ${prefs.themeKey}")

            // Language
            val langTag = prefs.languageTag.lowercase()
            // The tag is lower-cased before lookup, e.g. a stored "DE" is looked up as "de".
            val language = AppLanguage.fromTag(langTag)
            T.setLanguage(language)

            // Theme
            val themeKey = prefs.themeKey
            val theme = ThemeCatalog.byKey(themeKey)
            // The key passed on is the one of the catalog entry byKey returned, not the stored
            // string itself.
            ThemeManager.setTheme(theme.key)

            println("###### AppNavHost: applied preferences language=$langTag theme=$themeKey")
        }
    }

    // LoggedIn and the other states compose EdictaNavigator from different branches below, so a
    // login or logout replaces the whole navigator and its stack with a new one starting on this
    // screen.
    val startScreen = when (appState) {
        is AppState.LoggedIn -> HomeScreenNav
        else -> LoginScreenNav
    }

    if (appState is AppState.LoggedIn) {

        val drawerState = rememberDrawerState(DrawerValue.Closed)
        // Drawer state and scope live only while the LoggedIn branch is composed; the scope is
        // cancelled when the branch leaves, which also ends coroutines launched from the resume
        // observer and the drawer events.
        val scope = rememberCoroutineScope()

        // -----------------------------------------
// Timer: nur aktiv wenn LoggedIn
// -----------------------------------------
        val timerManager = remember(scope) {
            // remember(scope) keeps one manager across recompositions and builds a new one only
            // for a new scope.
            AppTimerManager(scope)
        }

// -----------------------------------------
// Lifecycle: nur onResume
// -----------------------------------------
        val lifecycleOwner = LocalLifecycleOwner.current

        // Keyed on the lifecycle owner: with a new owner the observer is removed from the old
        // lifecycle before being added to the new one.
        DisposableEffect(lifecycleOwner) {
            // refreshOnResume suspends, so each ON_RESUME launches it in the composition scope
            // instead of running it inside the non-suspending callback.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) { scope.launch { refreshOnResume()  }}
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
        }

        // Nur wenn: logged in + E-Mail nicht verifiziert + dieser Flow noch nicht lief
        val showEmailVerificationPrompt = remember { mutableStateOf(false) }
        // The remembered flag records that the prompt was already handed off, despite its name;
        // showPrompt is true only while the e-mail is unverified and that flag is false. Because
        // the flag lives inside the LoggedIn branch, a logout followed by a new login resets it.
        val showPrompt = !appState.profile.isEmailVerified && !showEmailVerificationPrompt.value

        // -----------------------------------------
        // Timer registrieren + starten (Sekunden)
        // -----------------------------------------

        LaunchedEffect(timerManager) {
            // 60_000L is in milliseconds, one minute; each tick asks AppStore.isLoggedInNow()
            // first, so a tick skips maintenance whenever the store no longer reports a login.
            timerManager.registerTimer("every 60 seconds",60_000L) { if (AppStore.isLoggedInNow()) { timerTick() }}
            // Registration comes first; because the effect is keyed on the manager, startAll runs
            // once per manager.
            timerManager.startAll(true)
        }

        DisposableEffect(timerManager) {
            // Shares the manager key, so each manager is disposed when the LoggedIn branch leaves
            // composition or a new manager replaces it.
            onDispose { disposeManager(timerManager)}
        }

        ModalNavigationDrawer(
            drawerContent = { AppDrawerContent() },
            drawerState = drawerState
        ) {
            // Gets the drawer and scope so ShowSideMenu and HideSideMenu can move this drawer; the
            // callback sets the flag, which turns showPrompt false on the next composition.
            EdictaNavigator(
                startScreen = startScreen,
                drawerState = drawerState,
                scope = scope,
                showEmailVerificationPrompt = showPrompt,
                onEmailVerificationPromptShown = { showEmailVerificationPrompt.value = true })
        }
    } else {
        // Without a drawer or scope, side-menu events do nothing in the logged-out navigator.
        EdictaNavigator(startScreen, null, null)
    }
}

/**
 * Wraps Voyager's Navigator with the tap-to-clear-focus layer, the e-mail prompt effect and the
 * event collector; each navigator instance gets its own set of all three.
 */
@Composable
private fun EdictaNavigator(
    startScreen: Screen,
    drawerState: DrawerState?,
    scope: CoroutineScope?,
    showEmailVerificationPrompt: Boolean = false,
    onEmailVerificationPromptShown: () -> Unit = {}
) {
    Navigator(startScreen) { navigator ->
        DismissKeyboardOnTap {
            SlideTransition(navigator)
        }

        // Keyed on the flag, so it runs with true and again with false once the parent's callback
        // makes showPrompt false; promptEmailVerification receives the navigator it may act on.
        LaunchedEffect(showEmailVerificationPrompt) {
            promptEmailVerification(showEmailVerificationPrompt,onEmailVerificationPromptShown,navigator)
        }

        // Keyed on Unit: the collector runs for the navigator's whole time in composition and is
        // cancelled with it, so only the navigator currently shown handles bus events.
        LaunchedEffect(Unit) {
            syncNavigator(navigator, drawerState, scope)
        }
    }
}

/**
 * Sits behind the navigator content so a tap anywhere can clear focus.
 */
@Composable
private fun DismissKeyboardOnTap(content: @Composable () -> Unit) {
    val focusManager = LocalFocusManager.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            // 1) Tap erkennen (nimmt GUI-Verhalten), OHNE Click-Events zu verbrauchen
            .pointerInput(Unit) {
                // force = true clears focus even if a focused element would keep it, so tapping a
                // blank area takes focus away from a text field.
                detectTapGestures { focusManager.clearFocus(force = true) }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // 2) Content drüber legen: Inputs/Buttons bekommen normal ihre Klicks
        content()
    }
}

// True only for edicta://auth/callback; unparsable input counts as false.
private fun isRegistrationCallBack(data: String): Boolean =
    runCatching {
        val url = Url(data)
        url.protocol.name == "edicta" && url.host == "auth" && url.encodedPath == "/callback"
    }.getOrDefault(false)

// Collects navigation events from the bus and applies them to the navigator and side menu.
suspend fun edictaNavigatorEvents(
    navigator: Navigator,
    sideMenuDrawerState: DrawerState?,
    scope: CoroutineScope?
) {
    // Events are handled one at a time in arrival order; collection lasts as long as the calling
    // coroutine.
    NavigationEventBus.events.collect { event ->
        when (event) {


            is NavigationEvent.ShowLoginScreen -> {
                // replaceAll leaves Login as the only entry, so back cannot return to screens of
                // the ended session.
                navigator.replaceAll(LoginScreenNav)
            }


            is NavigationEvent.ShowRegistrationScreen ->
                navigator.push(RegisterScreenNav)

            is NavigationEvent.ShowProfileScreen -> {
                navigator.push(ProfileScreenNav(event.profileId, event.mode, event.registrationEmail))
            }

            is NavigationEvent.ShowInvitationCodeScreen ->
                navigator.push(InvitationCodeScreenNav)

            is NavigationEvent.CloseInvitationCodeScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowRedeemCodeScreen ->
                navigator.push(RedeemCodeScreenNav)

            is NavigationEvent.CloseRedeemCodeScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.CloseRegistrationScreen -> {
                // EDIT_ELEMENT returns to the screen below; any other mode counts as a finished
                // registration and resets the stack to Login alone.
                if (event.mode == ScreenMode.EDIT_ELEMENT) {
                    println("##### Profiländerung")
                    navigator.pop()
                } else {
                    println("##### Echte Registrierung")
                    navigator.replaceAll(LoginScreenNav)
                }
            }

            is NavigationEvent.CloseInvitationScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.HomeScreenAsNewBase -> {
                // Discards the whole stack and leaves Home as the single entry. A stack that already
                // starts at Home (the logged-in navigator's) keeps what lies on it: the e-mail
                // verification prompt pushed at login would be lost otherwise.
                if (navigator.items.first() != HomeScreenNav) navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowInviteScreen -> {
                navigator.push(InvitationScreenNav(event.recipientId))
            }

            is NavigationEvent.ShowMessageScreen -> {
                navigator.push(MessageScreenNav(event.recipientId, event.subject, event.body, event.isReport))
            }

            is NavigationEvent.ShowRuleScreen -> {
                navigator.push(RuleScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ShowTaskScreen -> {
                navigator.push(TaskScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ShowAvatarPicker -> {
                navigator.push(AvatarPickerScreenNav(event.profileId, event.photoUrls))
            }

            is NavigationEvent.CloseMessageScreen -> {
                // Like the other Close events written this way: a screen on top is popped, and a
                // lone entry is replaced instead of emptying the stack. Example: [Home, Message]
                // becomes [Home]; a lone [Login] becomes [Home].
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseRuleScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseTaskScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseAvatarPickerScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPunishmentScreen -> {
                navigator.push(PunishmentScreenNav(event.mode, event.relationId))
            }

            is NavigationEvent.ClosePunishmentScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPreferencesScreen -> {
                navigator.push(PreferencesScreenNav())
            }

            is NavigationEvent.ClosePreferencesScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowPasswordScreen -> {
                println("###### AppNavHost received event NavigationEvent.ShowPasswordScreen")
                navigator.push(PasswordScreenNav(event.mode))
            }

            is NavigationEvent.ClosePasswordScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowTaskProofScreen ->
                navigator.push(TaskProofScreenNav(event.taskId))

            is NavigationEvent.CloseTaskProofScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowPunishmentProofScreen ->
                navigator.push(PunishmentProofScreenNav(event.punishmentId))

            is NavigationEvent.ClosePunishmentProofScreen ->
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)

            is NavigationEvent.ShowRelationPickerScreen -> {
                navigator.push(RelationPickerScreenNav(event.profileId))
            }

            is NavigationEvent.ShowTimePlanScreen ->
                navigator.push(TimePlanScreenNav(event.showDays, event.schedule, event.repetition, event.visibilityUntilStartMode))


            is NavigationEvent.CloseRelationPickerScreen -> {
                println("###### NavigationEvent.CloseRelationPickerScreen received")
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.CloseTimePlanScreen -> {
                if (navigator.canPop) navigator.pop() else navigator.replaceAll(HomeScreenNav)
            }

            is NavigationEvent.ShowSideMenu -> {
                // Both values exist only in the LoggedIn navigator; open() is launched in the
                // scope so the collector is not held while the drawer animates.
                if (sideMenuDrawerState != null && scope != null) {
                    scope.launch { sideMenuDrawerState.open() }
                }
            }

            is NavigationEvent.HideSideMenu -> {
                // Same condition as ShowSideMenu; close() is launched for the same reason.
                if (sideMenuDrawerState != null && scope != null) {
                    scope.launch { sideMenuDrawerState.close() }
                }
            }
        }
    }
}

/**
 * Runs [edictaNavigatorEvents] for this navigator; drawer and scope are null where there is no
 * side menu. Does not return while the navigator is in composition.
 */
suspend fun syncNavigator(
    navigator: Navigator,
    sideMenuDrawerState: DrawerState?,
    scope: CoroutineScope?
) {
    edictaNavigatorEvents(navigator, sideMenuDrawerState, scope)
}

/**
 * The drawer's content: the side menu on its sheet.
 */
@Composable
private fun AppDrawerContent() {
    // The sheet and the side menu come from the shared lambdas in ComposableSingletonsAppNavHost.
    ComposableSingletonsAppNavHost.drawerSheetContent()
}

/**
 * Back in the foreground: the daily login oath and the daily task maintenance are sent again, so
 * a new day is noticed.
 */
private suspend fun refreshOnResume() {
    println("###### AppNavHost: refreshOnResume")
    // The two run one after the other in the launched coroutine; maintenance starts only after the
    // oath call has returned.
    sendGrantDailyLoginOath()
    runDailyTaskMaintenance()
}

/**
 * The 60-second tick: expired tasks are marked failed and new scheduled instances are created.
 */
private suspend fun timerTick() {
    // Reached only after the timer callback has confirmed AppStore.isLoggedInNow().
    runDailyTaskMaintenance()
}

/**
 * Stops every timer of the manager when the logged-in branch leaves composition.
 */
private fun disposeManager(timerManager: AppTimerManager) {
    // Called from onDispose, which cannot suspend, so this is a plain function.
    TimerManagerDisposable(timerManager).dispose()
}
