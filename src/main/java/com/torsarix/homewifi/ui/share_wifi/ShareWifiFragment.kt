/*
 * Content of ShareWifiActivity. It attaches a two-page adapter to its ViewPager, then drives the
 * activity's tab strip: it gives each tab an icon and may preselect the second tab. selectedPage
 * is read in onActivityCreated, so the creator must set it before then.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsarix.homewifi.R

import android.support.v4.app.Fragment

class ShareWifiFragment : Fragment() {

    var selectedPage: Int = 0
    private var shareWifiActivity: ShareWifiActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Precondition: the host must be ShareWifiActivity, because every tab call below goes
        // through this reference.
        shareWifiActivity = context as ShareWifiActivity
    }

    override fun onDetach() {
        super.onDetach()
        shareWifiActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_share_wifi, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        shareWifiActivity?.setTitle(R.string.menu_share_wifi)
        setUpTabs()
    }

    private fun setUpTabs() {
        val pagerAdapter = ShareWifiPagerAdapter(activity!!.applicationContext, childFragmentManager)
        view!!.findViewById<ViewPager>(R.id.shareViewPager).adapter = pagerAdapter

        // setupWithViewPager creates one tab per adapter page, so icons can be set only after this
        // call; with a count of 2, the indices are 0 and 1.
        shareWifiActivity?.setUpTabs(view!!.findViewById<ViewPager>(R.id.shareViewPager))
        shareWifiActivity?.getTabLayout()?.getTabAt(0)?.setIcon(R.drawable.share_wifi_tabs_main)
        shareWifiActivity?.getTabLayout()?.getTabAt(1)?.setIcon(R.drawable.share_wifi_tabs_guest_wifi)

        // Any non-zero page opens the guest Wi-Fi tab
        selectedPage.let {
            if(it != 0) {
                shareWifiActivity?.getTabLayout()?.getTabAt(1)?.select()
            }
        }
    }
}
