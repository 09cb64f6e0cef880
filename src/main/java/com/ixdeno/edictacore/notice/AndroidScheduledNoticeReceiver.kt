/*
 * Receives the alarm broadcast set by AndroidNoticePresenter.schedule, rebuilds the notice from
 * the intent extras and shows it immediately through a new presenter. A missing extra or an
 * unknown severity name ends delivery with only a log line.
 */
package com.ixdeno.edictacore.notice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixdeno.edictacore.domain.Notice
import com.ixdeno.edictacore.domain.NoticeSeverity
import kotlinx.coroutines.runBlocking

class AndroidScheduledNoticeReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        println("###### AndroidScheduledNoticeReceiver.onReceive fired action=${intent.action} extras=${intent.extras}")

        // These literals must match the private extra key constants in AndroidNoticePresenter.
        val noticeId = intent.getStringExtra("notice_id") ?: run {
            println("###### AndroidScheduledNoticeReceiver.onReceive missing notice_id")
            return
        }

        val noticeTitle = intent.getStringExtra("notice_title") ?: run {
            println("###### AndroidScheduledNoticeReceiver.onReceive missing notice_title")
            return
        }

        val noticeBody = intent.getStringExtra("notice_body") ?: run {
            println("###### AndroidScheduledNoticeReceiver.onReceive missing notice_body")
            return
        }

        val severityName = intent.getStringExtra("notice_severity") ?: run {
            println("###### AndroidScheduledNoticeReceiver.onReceive missing notice_severity")
            return
        }

        // valueOf throws for a name that is not in NoticeSeverity. runCatching turns that into
        // null, so the receiver returns instead of crashing.
        val severity = runCatching {
            NoticeSeverity.valueOf(severityName)
        }.getOrNull() ?: run {
            println("###### AndroidScheduledNoticeReceiver.onReceive invalid severity=$severityName")
            return
        }

        // Uses the application context, which outlives this single onReceive call.
        val presenter = AndroidNoticePresenter(context.applicationContext)

        println("###### AndroidScheduledNoticeReceiver.onReceive delivering notice id=$noticeId title=$noticeTitle severity=$severity")

        // Because scheduledFor is null, the notice is posted without being rescheduled.
        // runBlocking runs the suspend call from the synchronous onReceive and blocks until the
        // notification is posted or skipped.
        runBlocking {
            presenter.presentNow(
                Notice(
                    id = noticeId,
                    title = noticeTitle,
                    body = noticeBody,
                    severity = severity,
                    scheduledFor = null,
                ),
            )
        }
    }
}
