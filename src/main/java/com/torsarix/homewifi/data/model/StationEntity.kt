package com.torsarix.homewifi.data.model

import com.torsarix.totem.sdk.api.models.Member
import com.torsarix.totem.sdk.api.models.StationProfile

/** A device of the home network with its station profile, when it has one. */
data class StationEntity(val id: String, val alias: String?, val mac: String?, val isOnline: Boolean,
                         val stationProfile: StationProfileEntity?) {

    constructor(member: Member, profile: StationProfile?) :
            this(member.id, member.alias, member.mac, member.online, profile?.let(::StationProfileEntity))
}
