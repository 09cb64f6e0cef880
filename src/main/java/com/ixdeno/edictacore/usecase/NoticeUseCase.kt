/*
 * Handles notices by presenting or scheduling them through the globally registered presenter,
 * sending signals through NoticeRepository, and turning incoming signals into notices.
 * receiveSignal builds a Notice from a signal and then either routes NEW_MESSAGE signals to an
 * inbox refresh event or passes the notice to show. show does nothing without a presenter.
 * Otherwise it chooses between scheduling and immediate display by comparing scheduledFor with the
 * current time.
 */
package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.NoticeRepository
import com.ixdeno.edictacore.domain.Notice
import com.ixdeno.edictacore.domain.NoticeSignal
import com.ixdeno.edictacore.domain.NoticeSignalType
import com.ixdeno.edictacore.events.BusinessEvent
import com.ixdeno.edictacore.events.BusinessEventBus
import com.ixdeno.edictacore.notice.globalNoticePresenter
import kotlin.time.Clock

class NoticeUseCase {
    suspend fun show(notice: Notice) {
        val presenter = globalNoticePresenter
        if (presenter == null) {
            println("###### NoticeUseCase No globalNoticePresenter registered; skipping notice id=${notice.id}")
            return
        }

        val scheduledFor = notice.scheduledFor
        // Only a strictly future time is scheduled, so a null time, a past time or a time equal to
        // now is displayed immediately.
        if (scheduledFor != null && scheduledFor > Clock.System.now()) {
            println("###### NoticeUseCase.show scheduling Notice for later: ${notice.title} at $scheduledFor")
            presenter.schedule(notice)
        } else {
            println("###### NoticeUseCase.show displaying Notice now: ${notice.title}")
            presenter.presentNow(notice)
        }
    }

    suspend fun send(signal: NoticeSignal) {
        println(
            "###### NoticeUseCase.send signal " +
                "recipientId=${signal.recipientId} " +
                "title=${signal.title} " +
                "severity=${signal.severity} " +
                "scheduledFor=${signal.scheduledFor}"
        )
        NoticeRepository().send(signal)
    }

    suspend fun receiveSignal(signal: NoticeSignal) {
        // The id is built from the sender, the recipient and the title's hashCode, so two signals
        // that share these values get the same id even when their bodies differ.
        val notice = Notice(
            id = "notice_signal_${signal.senderId}_${signal.recipientId}_${signal.title.hashCode()}",
            title = signal.title,
            body = signal.body ?: "",
            severity = signal.severity,
            scheduledFor = signal.scheduledFor
        )

        when (signal.type) {
            // A signal with no type is not special-cased and falls through to show as an ordinary
            // notice.
            null -> Unit
            NoticeSignalType.NEW_MESSAGE -> {
                println("###### NoticeUseCase.receiveSignal NEW_MESSAGE -> request inbox refresh instead of showing notice")
                BusinessEventBus.send(BusinessEvent.RefreshInboxMessages(AppStore.requireProfile().id))
                return
            }
        }

        println(
            "###### NoticeUseCase.receiveSignal " +
                "senderId=${signal.senderId} " +
                "recipientId=${signal.recipientId} " +
                "title=${signal.title} " +
                "severity=${signal.severity} " +
                "scheduledFor=${signal.scheduledFor}"
        )
        show(notice)
    }
}
