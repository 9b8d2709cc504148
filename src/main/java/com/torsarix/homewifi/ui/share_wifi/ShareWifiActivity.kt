/*
 * Hosts the Wi-Fi sharing screen. On creation it checks settingsManager.isTotemOnline and either
 * places a ShareWifiFragment in fragment_container or shows an offline layout. The tab strip sits
 * in this activity's app bar but is filled by the fragment, which calls setUpTabs and getTabLayout
 * once its ViewPager exists. hideTabs and showOfflineNetworkScreen hide that strip again.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.ToolbarClose
import com.torsarix.homewifi.util.gone
import com.torsarix.homewifi.util.visible

import javax.inject.Inject

class ShareWifiActivity : BaseActivity() {

    companion object {
        val SELECTED_PAGE = "selected_page"
    }

    @Inject
    lateinit var settingsManager: SettingsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        // This assigns settingsManager before the online check below; reading the lateinit field
        // earlier throws UninitializedPropertyAccessException.
        inject()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_wifi)
        setupToolbar(false)
        setToolbarHomeEnabled(true)
        setToolbarClose(ToolbarClose.BACK)
        findViewById<AppBarLayout>(R.id.appBarMain).outlineProvider = null

        if(settingsManager.isTotemOnline) {
            val bundle = intent.extras
            // Without extras this is null, which becomes 0 below; a missing key gives the default
            // 0. So only a caller-supplied non-zero value changes the first tab.
            val selectedPage: Int? = bundle?.getInt(SELECTED_PAGE, 0)

            val fragment = ShareWifiFragment()
            fragment.selectedPage = selectedPage ?: 0
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
        } else {
            showOfflineNetworkScreen()
        }
    }

    private fun inject() {
        (application as HomeWiFiApp).component.inject(this)
    }

    fun setUpTabs(viewPager: ViewPager) {
        findViewById<TabLayout>(R.id.tabs).visible()
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
    }

    fun getTabLayout(): TabLayout {
        return findViewById<TabLayout>(R.id.tabs)

    }

    fun hideTabs() {
        findViewById<TabLayout>(R.id.tabs).gone()
    }

    /**
     * This is the only path that shows the offline layout, and no fragment is added to the hidden
     * container.
     */
    fun showOfflineNetworkScreen() {
        hideTabs()
        findViewById<LinearLayout>(R.id.layoutOffileNetwork).visible()
        findViewById<FrameLayout>(R.id.fragment_container).gone()
    }
}
