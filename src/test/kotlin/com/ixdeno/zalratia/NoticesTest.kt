package com.ixdeno.zalratia

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.ixdeno.android.EdictaFirebaseMessagingService
import com.ixdeno.edictacore.domain.AppRole
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J18: a push delivered to EdictaFirebaseMessagingService becomes a notification, now or when its alarm fires. */
@RunWith(RobolectricTestRunner::class)
class NoticesTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private fun shownTitles() = notifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Test
    fun aPushIsShownNowOrScheduledAndShownWhenItsAlarmFires() {
        val user = TestBackend.newUser(AppRole.PASSIVE)
        val sender = UUID.randomUUID().toString()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launchApp()
        compose.logIn(user)
        compose.awaitText("Inbox")
        val service = Robolectric.buildService(EdictaFirebaseMessagingService::class.java).create().get()

        // Without a sender or a title the push is dropped; an urgent one is shown at once on the urgent channel.
        service.onMessageReceived(push("title" to "No sender"))
        service.onMessageReceived(push("senderId" to sender, "body" to "No title"))
        service.onMessageReceived(push("senderId" to sender, "title" to "Wake Up!", "body" to "Now", "severity" to "urgent"))
        compose.await { "Wake Up!" in shownTitles() }
        assertEquals("edicta_notice_urgent", notifications.single().channelId)

        // One for later waits for its alarm, and the receiver shows it when the alarm fires.
        val later = Clock.System.now() + 1.hours
        service.onMessageReceived(push("senderId" to sender, "title" to "Bedtime", "scheduledFor" to later.toString()))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        compose.await { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(later.toEpochMilliseconds(), alarm.triggerAtMs)
        assertEquals(listOf("Wake Up!"), shownTitles())

        alarms.fireAlarm(alarm)
        compose.await { "Bedtime" in shownTitles() }
        assertEquals(setOf("Wake Up!", "Bedtime"), shownTitles().toSet())
    }

    /** A push as FCM hands it to the app: the data the FCM-push-test function sends. */
    private fun push(vararg data: Pair<String, String>): RemoteMessage =
        RemoteMessage.Builder("edicta@fcm.googleapis.com").setData(mapOf(*data)).build()
}
