/*
 * Main screen. It fills the navigation from the screens list plus a Settings item. Choosing
 * Settings shows SettingsFragment in place; choosing any other item starts a separate activity.
 * Each item's id equals its list index, so the selected id indexes screens directly. logout ends
 * the SDK session and clears the stored MAC before restarting at sign-in.
 */
package com.torsarix.homewifi.ui

import android.content.Intent
import android.os.Bundle

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.children.ChildrenEditActivity
import com.torsarix.homewifi.ui.diagnostics.DiagnosisHistoryActivity
import com.torsarix.homewifi.ui.login.LoginActivity
import com.torsarix.homewifi.ui.network.internet_details.InternetDetailsActivity
import com.torsarix.homewifi.ui.settings.SettingsFragment
import com.torsarix.homewifi.ui.share_wifi.ShareWifiActivity
import com.torsarix.homewifi.util.BaseActivity

import kotlinx.android.synthetic.main.activity_main.*

/**
 * The navigation's entries, in order; Settings, at position 4, shows here, the others open their
 * own screens.
 */
class MainActivity : BaseActivity() {

    // Each entry's index becomes both its menu item id and its order, so reordering this list
    // changes both. An entry at index 4 would share its id with SETTINGS.
    private val screens = listOf(
            R.string.menu_share_wifi to ShareWifiActivity::class.java,
            R.string.menu_parental_control to ChildrenEditActivity::class.java,
            R.string.menu_diagnosis_history to DiagnosisHistoryActivity::class.java,
            R.string.menu_internet_details to InternetDetailsActivity::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupToolbar(false)
        // For example, parental control gets id 1 and order 1.
        screens.forEachIndexed { index, screen -> mainNavigation.menu.add(0, index, index, screen.first) }
        mainNavigation.menu.add(0, SETTINGS, SETTINGS, R.string.menu_settings)
        mainNavigation.setOnNavigationItemSelectedListener { item ->
            if (item.itemId == SETTINGS) {
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, SettingsFragment()).commit()
            } else {
                // Ids 0 to 3 index screens. The chosen activity opens on top of this one.
                startActivity(Intent(this, screens[item.itemId].second))
            }
            // Returning false for the other items keeps them from being shown as selected, since
            // they open another screen rather than showing here.
            item.itemId == SETTINGS
        }
        // Runs only on first creation. Setting selectedItemId fires the listener, which adds
        // SettingsFragment. After a recreation, the fragment manager restores the fragment itself.
        if (savedInstanceState == null) mainNavigation.selectedItemId = SETTINGS
    }

    // Checks the item at menu position index without firing the listener. Positions match the ids
    // because each item's order equals its id.
    fun markMenuSelected(index: Int) {
        mainNavigation.menu.getItem(index).isChecked = true
    }

    /** Ends the Totem session, forgets the home network and goes back to sign-in on a new task. */
    fun logout() {
        val component = (application as HomeWiFiApp).component
        component.totemSdk().logout()
        // An empty MAC makes HomeWifiRepositoryImpl report no members and an offline Totem.
        component.settingsManager().setMac("")
        // NEW_TASK with CLEAR_TASK removes every existing activity, this one included, so Back
        // cannot return to the signed-in screens.
        startActivity(Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    companion object {
        const val SETTINGS = 4
    }
}
