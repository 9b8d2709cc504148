package com.torsarix.homewifi.util

import android.content.Context

class SettingsManager(context: Context) {

    private val preferences = context.getSharedPreferences("homewifi_settings", Context.MODE_PRIVATE)

    /** An empty MAC forgets the stored one. */
    fun setMac(mac: String) = preferences.edit().putString("mac", mac).apply()

    fun getMac(): String = preferences.getString("mac", "") ?: ""

    var isTotemOnline: Boolean
        get() = preferences.getBoolean("totem_online", false)
        set(value) = preferences.edit().putBoolean("totem_online", value).apply()

    /** When on, diagnostics show whether the download speed is stable instead of the speed options. */
    var unstableSpeedTest: Boolean
        get() = preferences.getBoolean("unstable_speed_test", false)
        set(value) = preferences.edit().putBoolean("unstable_speed_test", value).apply()

    /** Download speed, in the unit the diagnostics show, below which the Internet counts as unstable. */
    var unstableDownloadSpeedTestLimit: Double
        get() = preferences.getFloat("unstable_download_limit", 10f).toDouble()
        set(value) = preferences.edit().putFloat("unstable_download_limit", value.toFloat()).apply()
}
