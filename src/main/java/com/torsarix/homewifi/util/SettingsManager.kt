package com.torsarix.homewifi.util

import android.content.Context

class SettingsManager(context: Context) {

    private val preferences = context.getSharedPreferences("homewifi_settings", Context.MODE_PRIVATE)

    /** An empty MAC forgets the stored one. */
    fun setMac(mac: String) = preferences.edit().putString(MAC, mac).apply()

    fun getMac(): String = preferences.getString(MAC, "") ?: ""

    var isTotemOnline: Boolean
        get() = preferences.getBoolean(TOTEM_ONLINE, false)
        set(value) = preferences.edit().putBoolean(TOTEM_ONLINE, value).apply()

    /** When on, diagnostics show whether the download speed is stable instead of the speed options. */
    var unstableSpeedTest: Boolean
        get() = preferences.getBoolean(UNSTABLE_SPEED_TEST, false)
        set(value) = preferences.edit().putBoolean(UNSTABLE_SPEED_TEST, value).apply()

    /** Download speed, in the unit the diagnostics show, below which the Internet counts as unstable. */
    var unstableDownloadSpeedTestLimit: Double
        get() = preferences.getFloat(UNSTABLE_DOWNLOAD_LIMIT, 10f).toDouble()
        set(value) = preferences.edit().putFloat(UNSTABLE_DOWNLOAD_LIMIT, value.toFloat()).apply()

    private companion object {
        const val MAC = "mac"
        const val TOTEM_ONLINE = "totem_online"
        const val UNSTABLE_SPEED_TEST = "unstable_speed_test"
        const val UNSTABLE_DOWNLOAD_LIMIT = "unstable_download_speed_test_limit"
    }
}
