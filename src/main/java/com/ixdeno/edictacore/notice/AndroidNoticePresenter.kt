/*
 * Turns domain notices into Android notifications, either right away or at a later wall-clock
 * time. presentNow drops silent notices and notices the app may not post, then picks a channel and
 * priority from the severity and posts under an id derived from the notice id. schedule sends
 * untimed or past notices to presentNow; for future times it sets an alarm whose broadcast reaches
 * AndroidScheduledNoticeReceiver, which calls presentNow when the alarm fires. initializeChannels
 * creates the channel ids used here, and on Android 8 and later a notification posted to a missing
 * channel is not shown.
 */
package com.ixdeno.edictacore.notice

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.ixdeno.edictacore.domain.Notice
import com.ixdeno.edictacore.domain.NoticeSeverity
import kotlin.time.Clock

/**
 * Keeps no state besides the context, so the receiver can build a fresh instance for each
 * delivery.
 */
class AndroidNoticePresenter(
    private val context: Context,
) : NoticePresenter {

    companion object {
        private const val DEFAULT_CHANNEL_ID = "edicta_notice_default"
        private const val URGENT_CHANNEL_ID = "edicta_notice_urgent"

        private const val DEFAULT_CHANNEL_NAME = "Edicta Notices"
        private const val URGENT_CHANNEL_NAME = "Edicta Urgent Notices"

        private const val DEFAULT_CHANNEL_DESCRIPTION = "Standard local notices shown by Edicta"
        private const val URGENT_CHANNEL_DESCRIPTION = "Urgent local notices shown by Edicta"

        /**
         * AndroidScheduledNoticeReceiver reads these same keys as string literals, so a rename
         * here must be made there too.
         */
        private const val EXTRA_NOTICE_ID = "notice_id"
        private const val EXTRA_NOTICE_TITLE = "notice_title"
        private const val EXTRA_NOTICE_BODY = "notice_body"
        private const val EXTRA_NOTICE_SEVERITY = "notice_severity"
    }

    override suspend fun presentNow(notice: Notice) {
        if (notice.severity == NoticeSeverity.SILENT) {
            println("###### AndroidNoticePresenter.presentNow silent notice skipped id=${notice.id}")
            return
        }

        if (!hasNotificationPermission()) {
            println("###### AndroidNoticePresenter.presentNow notifications not permitted; skipping notice id=${notice.id}")
            return
        }

        // On Android 8 and later the channel's importance decides how the notification appears;
        // the priority set below is what older versions use.
        val channelId = notice.severity.toChannelId()

        val noticeNotification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(notice.title)
            .setContentText(notice.body)
            .setPriority(notice.severity.toAndroidPriority())
            .setAutoCancel(true)
            .build()

        val notificationManager = NotificationManagerCompat.from(context)

        // The notification id is the hash of the notice id, so presenting the same notice again
        // replaces its earlier notification rather than adding a second one.
        notificationManager.notify(notice.id.hashCode(), noticeNotification)
    }

    override suspend fun schedule(notice: Notice) {
        val noticeScheduledFor = notice.scheduledFor

        // Notices without a future time are shown right away.
        if (noticeScheduledFor == null || noticeScheduledFor <= Clock.System.now()) {
            presentNow(notice)
            return
        }

        // Only future-dated notices get here; silent ones are dropped without setting an alarm,
        // since presentNow would skip them when the alarm fired anyway.
        if (notice.severity == NoticeSeverity.SILENT) {
            println("###### AndroidNoticePresenter.schedule silent notice skipped id=${notice.id}")
            return
        }

        // When there is no alarm service, the notice is shown early rather than lost.
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager

        if (alarmManager == null) {
            println("###### AndroidNoticePresenter.schedule no AlarmManager available; falling back to presentNow id=${notice.id}")
            presentNow(notice)
            return
        }

        val intent = Intent(context, AndroidScheduledNoticeReceiver::class.java).apply {
            putExtra(EXTRA_NOTICE_ID, notice.id)
            putExtra(EXTRA_NOTICE_TITLE, notice.title)
            putExtra(EXTRA_NOTICE_BODY, notice.body)
            putExtra(EXTRA_NOTICE_SEVERITY, notice.severity.name)
        }

        // The request code is the notice id hash, and FLAG_UPDATE_CURRENT refreshes the extras.
        // Scheduling the same notice id again therefore yields a matching PendingIntent, and the
        // alarm manager replaces the earlier alarm with the new time.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notice.id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        println("###### AndroidNoticePresenter.schedule preparing exact alarm id=${notice.id} at=${noticeScheduledFor}")

        // RTC_WAKEUP expects wall-clock milliseconds since the Unix epoch. For example, an instant
        // one minute after the epoch gives 60000.
        val triggerAtMillis = noticeScheduledFor.toEpochMilliseconds()

        // On Android 12 and later, exact alarms need a special permission. If that permission is
        // missing, or a SecurityException is thrown, an inexact alarm is set instead, and the
        // system may deliver it later than requested.
        try {
            if (canUseExactAlarms(alarmManager)) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )

                println("###### AndroidNoticePresenter.schedule exact alarm registered id=${notice.id}")
            } else {
                println("###### AndroidNoticePresenter.schedule exact alarms not permitted; falling back to inexact alarm id=${notice.id}")

                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
            }
        } catch (throwable: SecurityException) {
            println("###### AndroidNoticePresenter.schedule exact alarm SecurityException; falling back to inexact alarm id=${notice.id}: ${throwable.message}")

            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
        }

        println("###### AndroidNoticePresenter.schedule registered notice id=${notice.id} at=${noticeScheduledFor}")
    }

    /**
     * Android versions before 12 have no exact-alarm permission, so exact scheduling is always
     * allowed there.
     */
    private fun canUseExactAlarms(
        alarmManager: AlarmManager,
    ): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }

    /**
     * If no notification service is available, it returns without creating any channel.
     */
    override fun initializeChannels() {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        ensureChannel(
            notificationManager = notificationManager,
            channelId = DEFAULT_CHANNEL_ID,
            channelName = DEFAULT_CHANNEL_NAME,
            channelDescription = DEFAULT_CHANNEL_DESCRIPTION,
            importance = NotificationManager.IMPORTANCE_DEFAULT,
        )

        ensureChannel(
            notificationManager = notificationManager,
            channelId = URGENT_CHANNEL_ID,
            channelName = URGENT_CHANNEL_NAME,
            channelDescription = URGENT_CHANNEL_DESCRIPTION,
            importance = NotificationManager.IMPORTANCE_HIGH,
        )
    }

    private fun ensureChannel(
        notificationManager: NotificationManager,
        channelId: String,
        channelName: String,
        channelDescription: String,
        importance: Int,
    ) {
        // An existing channel is left untouched. Once a channel exists, its importance is not
        // changed by the app, so editing the importance arguments has no effect on installs that
        // already have it.
        if (notificationManager.getNotificationChannel(channelId) != null) return

        val notificationChannel = NotificationChannel(channelId, channelName, importance).apply {
            description = channelDescription
        }

        notificationManager.createNotificationChannel(notificationChannel)
    }

    /**
     * Android 13 added the runtime POST_NOTIFICATIONS permission. On earlier versions the
     * app-level notifications switch is checked instead.
     */
    private fun hasNotificationPermission(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    private fun NoticeSeverity.toAndroidPriority(): Int {
        return when (this) {
            NoticeSeverity.SILENT -> NotificationCompat.PRIORITY_LOW
            NoticeSeverity.DEFAULT -> NotificationCompat.PRIORITY_DEFAULT
            NoticeSeverity.URGENT -> NotificationCompat.PRIORITY_HIGH
        }
    }

    /**
     * SILENT shares the default channel, because no low-importance channel is created.
     */
    private fun NoticeSeverity.toChannelId(): String {
        return when (this) {
            NoticeSeverity.SILENT,
            NoticeSeverity.DEFAULT -> DEFAULT_CHANNEL_ID

            NoticeSeverity.URGENT -> URGENT_CHANNEL_ID
        }
    }
}
