// Stand-in for the Alerter library (not served by any registry): a text banner laid over the top of
// the activity's content, removed after its duration or by Alerter.hide().
package com.tapadoo.alerter

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class Alerter private constructor(private val activity: Activity) {

    private val banner = TextView(activity)
    private var duration = 3000L

    fun setText(textRes: Int) = apply { banner.setText(textRes) }

    fun setBackgroundColorRes(colorRes: Int) = apply { banner.setBackgroundColor(ContextCompat.getColor(activity, colorRes)) }

    fun setDuration(milliseconds: Long) = apply { duration = milliseconds }

    fun show() {
        hide()
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        banner.setPadding(padding, padding, padding, padding)
        banner.setTextColor(-1)
        activity.findViewById<ViewGroup>(android.R.id.content)
                .addView(banner, FrameLayout.LayoutParams(-1, -2, Gravity.TOP))
        banner.postDelayed({ if (current === this) hide() }, duration)
        current = this
    }

    companion object {
        private var current: Alerter? = null

        @JvmStatic
        fun create(activity: Activity) = Alerter(activity)

        /** Removes the banner on screen, if any. */
        @JvmStatic
        fun hide() {
            current?.banner?.let { (it.parent as? ViewGroup)?.removeView(it) }
            current = null
        }
    }
}
