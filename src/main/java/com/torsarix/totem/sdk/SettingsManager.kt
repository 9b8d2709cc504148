/*
 * Reads and writes the SDK's access token and user UUID in a private preferences file; apply
 * writes in the background while later reads already see the new value.
 */
package com.torsarix.totem.sdk

import android.content.Context

/** The SDK's session, kept in its own SharedPreferences file. */
class SettingsManager(context: Context) {

    private val preferences = context.getSharedPreferences("totem_sdk_session", Context.MODE_PRIVATE)

    var accessToken: String?
        get() = preferences.getString(KEY_ACCESS_TOKEN, null)
        set(value) = preferences.edit().putString(KEY_ACCESS_TOKEN, value).apply()

    var userUuid: String?
        get() = preferences.getString(KEY_USER_UUID, null)
        set(value) = preferences.edit().putString(KEY_USER_UUID, value).apply()

    /**
     * Removes both keys at once, so isLoggedIn turns false.
     */
    fun clear() = preferences.edit().clear().apply()

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_USER_UUID = "user_uuid"
    }
}
