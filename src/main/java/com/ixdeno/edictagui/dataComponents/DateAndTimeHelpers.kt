/*
 * Turns the gap between an Instant and a reference time (the current system time by default) into
 * a short localized "time since" phrase. It picks the largest fitting unit (seconds, minutes,
 * hours, days or weeks) and wraps the whole count in translated prefix and postfix words.
 */
package com.ixdeno.edictagui.dataComponents

import com.ixdeno.edictagui.localization.T
import kotlin.ranges.coerceAtLeast
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Instant

fun Instant.toRelativeTimeShort(now: Instant = Clock.System.now()): String {
  val diff = now - this
  val prefix = T { prefix_since }
  val postfix = T { postfix_since }
  return when {
      diff < 1.minutes -> {
          // Raising the value to at least 1 keeps a zero gap from reading "0 seconds"; negative
          // gaps (future instants) also land in this branch and show 1.
          val seconds = diff.inWholeSeconds.coerceAtLeast(1)
          "$prefix $seconds ${T { postfix_second }} ${postfix}"
      }
      diff < 60.minutes -> {
          "$prefix ${diff.inWholeMinutes} ${T { postfix_minute }} ${postfix}"
      }
      diff < 24.hours -> {
          "$prefix ${diff.inWholeHours} ${T { postfix_hour }} ${postfix}"
      }
      // From seven days on, weeks are counted by whole-day division, so 20 days gives 20 / 7 = 2
      // weeks.
      diff < 7.days -> {
          "$prefix ${diff.inWholeDays} ${T { postfix_day }} ${postfix}"
      }
      else -> {
          "$prefix ${diff.inWholeDays / 7} ${T { postfix_week }} ${postfix}"
      }
  }
}
