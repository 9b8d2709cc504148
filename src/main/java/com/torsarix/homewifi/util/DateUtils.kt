package com.torsarix.homewifi.util

import java.util.Date

object DateUtils {

    /** Whether date falls on the device's current day. */
    fun isToday(date: Date) = android.text.format.DateUtils.isToday(date.time)
}
