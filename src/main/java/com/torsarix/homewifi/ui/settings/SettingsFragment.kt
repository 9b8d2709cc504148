/*
 * Settings screen shown inside MainActivity, where each row starts an action: opening the Wi-Fi
 * sharing screen, opening the internet details screen, showing a terms web page, or asking to
 * confirm logout. The host reference is set in onAttach and cleared in onDetach, so every use of
 * it is null-checked. Clicks are wired in onActivityCreated, which runs after the fragment is
 * attached and its view exists. onResume asks the host to highlight the settings menu entry each
 * time the screen returns.
 */
package com.torsarix.homewifi.ui.settings

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.MainActivity
import com.torsarix.homewifi.ui.network.internet_details.InternetDetailsActivity
import com.torsarix.homewifi.ui.share_wifi.ShareWifiActivity
import com.thefinestartist.finestwebview.FinestWebView

import org.jetbrains.anko.support.v4.startActivity

class SettingsFragment : Fragment(){

    private var mainActivity: MainActivity? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Precondition: the host must be MainActivity; attaching to any other activity throws
        // ClassCastException here.
        mainActivity = context as MainActivity
    }

    override fun onDetach() {
        super.onDetach()
        mainActivity = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mainActivity?.setTitle(R.string.menu_settings)
        view!!.findViewById<TextView>(R.id.buttonWifiConfiguration).setOnClickListener {
            startActivity<ShareWifiActivity>()
        }
        view!!.findViewById<TextView>(R.id.buttonAccessPolicy).setOnClickListener {
            startActivity<InternetDetailsActivity>()
        }
        view!!.findViewById<TextView>(R.id.buttonTerms).setOnClickListener {
            if(mainActivity != null) { FinestWebView.Builder(mainActivity!!).show("https://legal.example/") }
        }
        view!!.findViewById<TextView>(R.id.buttonLogout).setOnClickListener {
            showConfirmLogoutDialog()
        }
        // The version text fills a string resource template with a fixed literal, not a value read
        // from the installed package.
        view!!.findViewById<TextView>(R.id.textviewAppVersion).text = getString(R.string.settings_app_version, "0.4.16-beta-masmovil")
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.markMenuSelected(MainActivity.SETTINGS)
    }

    /**
     * Logout runs only on the positive button, and choosing no or dismissing the dialog does
     * nothing. If the fragment has been detached by the time the user confirms, mainActivity is
     * null and logout is skipped.
     */
    fun showConfirmLogoutDialog() {
        if(activity != null) {
            MaterialDialog.Builder(activity!!)
                    .title(R.string.global_logout)
                    .content(R.string.logout_confirmation_text)
                    .positiveText(R.string.global_yes)
                    .negativeText(R.string.global_no)
                    .onPositive { _, _ -> mainActivity?.logout() }
                    .show()
        }
    }
}
