package com.ixdeno.edictacore.util

import kotlinx.datetime.YearMonth

/** Number of days of [month] (1–12) in [year], leap years included. */
fun daysInMonth(year: Int, month: Int): Int = YearMonth(year, month).numberOfDays
