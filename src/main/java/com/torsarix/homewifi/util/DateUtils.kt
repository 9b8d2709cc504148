package com.torsarix.homewifi.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /** Whether date falls on the current day, in the device's zone. */
    fun isToday(date: Date): Boolean {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US)
        return day.format(date) == day.format(Date())
    }
}
