package com.ixdeno.edictacore.notice

import com.ixdeno.edictacore.domain.Notice

interface NoticePresenter {
    /**
     * Shows the notice immediately.
     */
    suspend fun presentNow(notice: Notice)

    /**
     * Shows it at scheduledFor; a missing or past time means immediately.
     */
    suspend fun schedule(notice: Notice)

    /**
     * Configures platform notification channels/categories before notices are shown.
     */
    fun initializeChannels()
}

/**
 * Process-wide notice presenter; null when no platform presenter has been installed.
 */
var globalNoticePresenter: NoticePresenter? = null
