/*
 * Guest Wi-Fi page. It reads the first guest network of the stored MAC and shares its name and
 * password, with null values shown as empty text.
 */
package com.torsarix.homewifi.ui.share_wifi.guest_wifi

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.share_wifi.ShareWifiNetworkFragment
import com.torsarix.totem.sdk.TotemSdk

class ShareGuestWifiFragment : ShareWifiNetworkFragment() {

    override val emptyMessage = R.string.share_wifi_no_guest_wifi

    /**
     * A NoSuchElementException from this call makes the base page show emptyMessage.
     */
    override fun readNetwork(totemSdk: TotemSdk, mac: String) =
            totemSdk.getFirstGuestWifi(mac).map { it.ssid.orEmpty() to it.password.orEmpty() }
}
