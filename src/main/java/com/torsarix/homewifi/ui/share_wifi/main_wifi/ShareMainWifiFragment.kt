/*
 * Main Wi-Fi page. It takes the first interface of the main network and shares its SSID and
 * password, with null values shown as empty text.
 */
package com.torsarix.homewifi.ui.share_wifi.main_wifi

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.share_wifi.ShareWifiNetworkFragment
import com.torsarix.totem.sdk.TotemSdk

class ShareMainWifiFragment : ShareWifiNetworkFragment() {

    override val emptyMessage = R.string.share_wifi_no_main_wifi

    /**
     * An empty interface list makes first() throw NoSuchElementException, which shows
     * emptyMessage. A null list throws NullPointerException instead, which shows the generic
     * error.
     */
    override fun readNetwork(totemSdk: TotemSdk, mac: String) =
            totemSdk.getMainWifi(mac).map { wifi -> wifi.ifaces!!.first().let { it.ssid.orEmpty() to it.password.orEmpty() } }
}
