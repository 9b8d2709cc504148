/*
 * Fetches the access policy of the stored MAC in the background and writes its mode and blocked
 * sites into one text view. A failure shows a snackbar with the generic error text.
 */
package com.torsarix.homewifi.ui.network.internet_details

import android.os.Bundle

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SnackbarUtils

import kotlinx.android.synthetic.main.activity_internet_details.*

/** The access policy of the stored home network. */
class InternetDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internet_details)
        setupToolbar(true)
        setTitle(R.string.menu_internet_details)
        val component = (application as HomeWiFiApp).component
        load(component.totemSdk().getAccessPolicy(component.settingsManager().getMac()), {
            // A null blocked_sites list becomes empty, so only the mode is filled in. Sites are
            // joined one per line.
            internetDetailsPolicy.text = getString(R.string.internet_details_policy, it.mode, it.blocked_sites.orEmpty().joinToString("\n"))
        }, { SnackbarUtils.errorSnackbar(this, R.string.auth_login_generic_error) })
    }
}
