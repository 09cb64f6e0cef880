package com.ixdeno.edictacore.usecase

import com.ixdeno.edictacore.app.AppStore
import com.ixdeno.edictacore.data.repository.ProfileBalanceRepository
import com.ixdeno.edictacore.data.repository.ProfileRepository
import com.ixdeno.edictacore.domain.OathLedger
import com.ixdeno.edictacore.domain.OathReason
import com.ixdeno.edictacore.domain.ProfileBalance
import com.ixdeno.edictacore.events.BusinessResultEvent
import com.ixdeno.edictacore.events.BusinessResultEventBus

import java.util.UUID

import kotlin.time.Clock

import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Loads, displays and grants the current user's Standing (Oath).
 */
class StandingUseCase {

    /**
     * Returns the current user's [ProfileBalance], or null if there is no user id or loading fails.
     *
     * Side effects:
     * - Emits [BusinessResultEvent.OwnOathLoadSuccessful] on success.
     * - Emits [BusinessResultEvent.OwnOathLoadFailed] on failure.
     */
    suspend fun getOwnBalance(): ProfileBalance? = try {
        val profile = AppStore.requireProfile()
        // A missing profile id returns null from the whole function, and no event is sent.
        val balance = ProfileBalanceRepository().getBalance(profile.id ?: return null)
        // The ledger is loaded with its own event suppressed, so only one success event is sent. A
        // ledger failure here yields an empty list and does not fail the balance load.
        val ledger = getOwnOathLedger(sendResultEvent = false)
        // A missing balance is reported as 0 in the event, while the function still returns null.
        BusinessResultEventBus.send(BusinessResultEvent.OwnOathLoadSuccessful(balance?.oath ?: 0, ledger))
        balance
    } catch (e: Throwable) {
        BusinessResultEventBus.send(BusinessResultEvent.OwnOathLoadFailed(e.message))
        null
    }

    /**
     * Returns the current user's oath ledger — all standing changes.
     * Result events are emitted only when [sendResultEvent] is true.
     */
    suspend fun getOwnOathLedger(sendResultEvent: Boolean = true): List<OathLedger> = try {
        val profile = AppStore.requireProfile()
        val ledger = ProfileBalanceRepository().getOathLedger(profile.id ?: return emptyList())
        if (sendResultEvent) {
            // The balance is read through getOwnBalanceWithoutResultEvent, because getOwnBalance
            // would emit a second success event.
            BusinessResultEventBus.send(
                BusinessResultEvent.OwnOathLoadSuccessful(getOwnBalanceWithoutResultEvent()?.oath ?: 0, ledger)
            )
        }
        ledger
    } catch (e: Throwable) {
        if (sendResultEvent) {
            BusinessResultEventBus.send(BusinessResultEvent.OwnOathLoadFailed(e.message))
        }
        emptyList()
    }

    private suspend fun getOwnBalanceWithoutResultEvent(): ProfileBalance? {
        val id: UUID = AppStore.requireProfile().id ?: return null
        return ProfileBalanceRepository().getBalance(id)
    }

    /**
     * Fetches the standing leaderboard. The entries that have a profile are paired with it
     * and emitted in [BusinessResultEvent.OathLeaderboardLoadSuccessful]; on failure
     * [BusinessResultEvent.OathLeaderboardLoadFailed] is emitted and an empty list returned.
     */
    suspend fun getOathLeaderboard(limit: Int = 10): List<ProfileBalance> = try {
        val balances = ProfileBalanceRepository().getOathLeaderboard(limit)
        val profileRepo = ProfileRepository()
        // Balances whose profile cannot be found are dropped from the event only.
        val entries = balances.mapNotNull { balance ->
            val profile = profileRepo.get(balance.profileId) ?: return@mapNotNull null
            profile to balance
        }
        BusinessResultEventBus.send(BusinessResultEvent.OathLeaderboardLoadSuccessful(entries))
        // The return value keeps every balance, including those left out of the event.
        balances
    } catch (e: Throwable) {
        BusinessResultEventBus.send(BusinessResultEvent.OathLeaderboardLoadFailed(e.message))
        emptyList()
    }

    /**
     * Awards registration standing to the current user for today's date.
     */
    suspend fun grantRegistrationOath(): Result<Unit> {
        val profileId = AppStore.requireProfile().id
            ?: return Result.failure(IllegalStateException("No authenticated user id available"))
        // The date comes from the device time zone and is written as an ISO string such as
        // 2024-03-07, so the day boundary depends on the device setting.
        val today = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date.toString()

        // The repository's result value is discarded, and only success or failure is passed on.
        return ProfileBalanceRepository()
            .grantOath(profileId, OathReason.REGISTRATION, today)
            .map { }
    }

    /**
     * Grants daily login standing to the current user for today's date.
     */
    suspend fun grantDailyLoginOath(): Result<Unit> {
        val profileId = AppStore.requireProfile().id
            ?: return Result.failure(IllegalStateException("No authenticated user id available"))
        val today = Clock.System.now()
            .toLocalDateTime(TimeZone.currentSystemDefault())
            .date.toString()

        return ProfileBalanceRepository()
            .grantOath(profileId, OathReason.DAILY_LOGIN, today)
            .map { }
    }
}
