/*
 * Describes a user profile and derives values from it: age from the birth day in the system time
 * zone, which sexes the profile accepts, whether two profiles accept each other, and block status
 * read from AppStore on each access.
 */
package com.ixdeno.edictacore.domain

import com.ixdeno.edictacore.app.AppStore
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn

data class Profile(
    val id: UUID,
    val handle: String,
    val displayName: String,
    val bio: String?,
    val sex: Sex,
    val sexualPreference: SexualPreference,
    val role: AppRole,
    val birthDay: LocalDate?,
    val openForPairing: Boolean,
    val requiresRelationTerminationConfirmation: Boolean,
    val avatarAttachmentId: UUID?,
    val email: String?,
    val emailVerifiedAt: Instant?,
    val attachmentUrls: List<String> = emptyList(),
    val createdAt: Instant?,
    val avatarAttachmentUrl: String? = null,
    val hasRelations: Boolean? = null,
) {
    /**
     * Both block flags query AppStore on every read, and as body properties they take no part in
     * data-class equality or copy.
     */
    val blockedByMe: Boolean
        get() = AppStore.isBlockedByMe(id)

    val blocked: Boolean
        get() = AppStore.isBlockedEitherWay(id)

    val age: Int
        get() {
            // With no birth day, age is 0.
            val birthDay = birthDay ?: return 0
            val today = Clock.System.todayIn(TimeZone.currentSystemDefault())
            // Takes the year difference, minus one if this year's birthday has not come yet: born
            // month 6 day 15, today month 6 day 10, so 24 becomes 23.
            var years = today.year - birthDay.year
            when {
                today.month > birthDay.month -> Unit
                today.month < birthDay.month -> years -= 1
                today.day < birthDay.day -> years -= 1
            }
            return years
        }

    val matchingSexes: Set<Sex>
        get() {
            val all = Sex.entries.toSet()
            return when (sexualPreference) {
                SexualPreference.GAY -> setOf(sex)
                SexualPreference.STRAIGHT -> all - sex
                SexualPreference.BI -> all
            }
        }

    /**
     * Each side must accept the other's sex, so one-sided interest returns false.
     */
    fun isSexuallyCompatibleWith(other: Profile): Boolean =
        matchingSexes.contains(other.sex) && other.matchingSexes.contains(sex)

    val isEmailVerified: Boolean
        get() = emailVerifiedAt != null
}
