/*
 * Supplies the Wi-Fi sharing pages to a ViewPager. Position 0 maps to the main Wi-Fi page and
 * every other position to the guest page, both for the fragment and for its tab title.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.share_wifi.guest_wifi.ShareGuestWifiFragment
import com.torsarix.homewifi.ui.share_wifi.main_wifi.ShareMainWifiFragment

class ShareWifiPagerAdapter(val context: Context, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    private val PAGE_COUNT = 2

    /**
     * FragmentPagerAdapter calls this only when the manager does not already hold a fragment for
     * the position, so a new instance is made on demand.
     */
    override fun getItem(position: Int): Fragment {
        return when(position) {
            0 -> ShareMainWifiFragment()
            else -> ShareGuestWifiFragment()
        }
    }

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.getString(when(position) {
            0 -> R.string.share_wifi_tab_main_wifi
            else -> R.string.share_wifi_tab_guest_wifi
        })
    }
}
