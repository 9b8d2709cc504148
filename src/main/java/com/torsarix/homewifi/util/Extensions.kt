package com.torsarix.homewifi.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The API's date format, ISO-8601 with the zone, e.g. 2026-12-17T09:30:00Z. */
private const val API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX"

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun Drawable.tint(context: Context, colorRes: Int) =
        DrawableCompat.setTint(mutate(), ContextCompat.getColor(context, colorRes))

/** The API date this string holds, or null when it holds none. */
val String.dateTime: Date?
    get() = try {
        SimpleDateFormat(API_DATE_FORMAT, Locale.US).parse(this)
    } catch (e: ParseException) {
        null
    }

/** The API date in the given pattern and the device's zone; the string itself when it is no date. */
fun String.formatDate(pattern: String): String =
        dateTime?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: this
