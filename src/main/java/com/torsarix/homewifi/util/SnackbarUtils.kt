package com.torsarix.homewifi.util

import android.app.Activity

import com.tapadoo.alerter.Alerter
import com.torsarix.homewifi.R

/**
 * Errors show as an Alerter banner at the top of the screen, so Alerter.hide() takes them away.
 */
object SnackbarUtils {

    fun errorSnackbar(activity: Activity, messageRes: Int, duration: Long = 3000L) {
        Alerter.create(activity)
                .setText(messageRes)
                .setBackgroundColorRes(R.color.error)
                .setDuration(duration)
                .show()
    }
}
