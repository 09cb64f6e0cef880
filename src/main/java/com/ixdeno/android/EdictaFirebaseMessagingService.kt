/*
 * Turns an incoming push message into a NoticeSignal and passes it to NoticeUseCase on a
 * background coroutine. A parsable sender id, a logged-in profile and a title are required; a
 * message missing any of them is logged and dropped. Severity, signal type and scheduled time are
 * optional and fall back to DEFAULT or null when absent or unparsable. Title and body come from
 * the notification payload first and the data map second.
 */
package com.ixdeno.android

import com.benasher44.uuid.uuidFrom
import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.domain.NoticeSeverity
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.toDomainNoticeSignalType
import com.ixdeno.edictacore.usecase.NoticeUseCase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Locale
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class EdictaFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * SupervisorJob keeps one failing receiveSignal from cancelling the scope, so later messages
     * can still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("###### EdictaFirebaseMessagingService.onMessageReceived data=${remoteMessage.data} notificationTitle=${remoteMessage.notification?.title} notificationBody=${remoteMessage.notification?.body}")
        val senderIdRaw = remoteMessage.data["senderId"]
        if (senderIdRaw == null) {
            println("###### EdictaFirebaseMessagingService.onMessageReceived missing senderId")
            return
        }
        val senderId = runCatching { uuidFrom(senderIdRaw) }.getOrNull()
        if (senderId == null) {
            println("###### EdictaFirebaseMessagingService.onMessageReceived invalid senderId=$senderIdRaw")
            return
        }
        // Any exception from requireProfile becomes null here, so a message that arrives while no
        // one is logged in is dropped rather than crashing the service.
        val userId = runCatching { AppStore.requireProfile().id }.getOrNull()
        if (userId == null) {
            println("###### EdictaFirebaseMessagingService.onMessageReceived no logged in profile available")
            return
        }

        val severity = runCatching {
            // Uppercasing with Locale.ROOT lets a lowercase value match an upper-case constant
            // name. An unknown name makes valueOf throw, and getOrDefault maps that to DEFAULT, as
            // happens for a missing key.
            remoteMessage.data["severity"]?.uppercase(Locale.ROOT)?.let(NoticeSeverity::valueOf)
                ?: NoticeSeverity.DEFAULT
        }.getOrDefault(NoticeSeverity.DEFAULT)

        // An unparsable timestamp gives null instead of dropping the whole message.
        val scheduledFor = remoteMessage.data["scheduledFor"]?.let { raw ->
            runCatching { Instant.parse(raw) }.getOrNull()
        }

        val signalType = remoteMessage.data["signalType"]?.let { raw ->
            runCatching { raw.toDomainNoticeSignalType() }.getOrNull()
        }

        // The return inside run exits onMessageReceived itself, so no signal is built without a
        // title.
        val title = remoteMessage.notification?.title
            ?: remoteMessage.data["title"]
            ?: run {
                println("###### EdictaFirebaseMessagingService.onMessageReceived missing title")
                return
            }
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"]

        val signal = NoticeSignal(
            senderId,
            userId,
            title,
            body,
            severity,
            signalType,
            scheduledFor,
        )
        // onMessageReceived returns before the signal is handled, and a new NoticeUseCase is
        // created for each message.
        scope.launch {
            NoticeUseCase().receiveSignal(signal)
        }
    }
}
