/*
 * Wraps SettingsManager so the repository stores a token's access token and user UUID together and
 * clears both at once.
 */
package com.torsarix.totem.sdk.api.data.datasources

import com.torsarix.totem.sdk.SettingsManager
import com.torsarix.totem.sdk.api.models.Token

class TotemSettingsDataSource(private val settingsManager: SettingsManager) {

    val accessToken get() = settingsManager.accessToken

    fun saveSession(token: Token) {
        settingsManager.accessToken = token.access_token
        settingsManager.userUuid = token.user_uuid
    }

    fun clearSession() = settingsManager.clear()
}
