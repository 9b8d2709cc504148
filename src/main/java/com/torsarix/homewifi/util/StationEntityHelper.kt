package com.torsarix.homewifi.util

import android.content.Context

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.StationEntity

object StationEntityHelper {

    /** The alias the user gave the device, else its MAC, else a generic name. */
    fun decorateAlias(context: Context, station: StationEntity): String =
            station.alias?.takeIf { it.isNotBlank() } ?: station.mac ?: context.getString(R.string.device_unknown)

    fun getDeviceIcon(type: String?) = when (type) {
        "phone" -> R.drawable.img_device_phone
        "laptop" -> R.drawable.img_device_laptop
        "tablet" -> R.drawable.img_device_tablet
        else -> R.drawable.img_device_unknown
    }
}
