/*
 * Converts a station profile between the SDK's free-text state and a two-value enum, and converts
 * it back again for sending.
 */
package com.torsarix.homewifi.data.model

import com.torsarix.totem.sdk.api.models.StationProfile

data class StationProfileEntity(val id: String, val parentalControl: Boolean, val type: String?, val state: State) {

    enum class State { REGISTERED, UNREGISTERED }

    /**
     * The match ignores case. Any other text, including null, maps to UNREGISTERED.
     */
    constructor(profile: StationProfile) : this(profile.id, profile.parental_control, profile.type,
            if (State.REGISTERED.name.equals(profile.state, true)) State.REGISTERED else State.UNREGISTERED)

    /**
     * Writes the state back in lowercase, so an unrecognized incoming state goes out as
     * "unregistered".
     */
    fun toStationProfile() = StationProfile(id, parentalControl, type, state.name.toLowerCase())
}
