/*
 * Claim screen. It checks that MAC and PIN are filled in, sends the claim through
 * BaseActivity.load, and on success stores the MAC and opens MainActivity. The stored MAC is what
 * the other screens read from SettingsManager to address the home network.
 */
package com.torsarix.homewifi.ui.claim

import android.content.Intent
import android.os.Bundle

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.ui.MainActivity
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SnackbarUtils

import kotlinx.android.synthetic.main.activity_claim.*

/** Adds the user's Totem, by its MAC and the PIN on its label, to the account. */
class ClaimActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim)
        setupToolbar(false)
        setTitle(R.string.claim_title)
        // Both inputs are trimmed, so an entry of only whitespace counts as empty.
        claimButton.setOnClickListener { claim(claimMac.text.toString().trim(), claimPin.text.toString().trim()) }
    }

    private fun claim(mac: String, pin: String) {
        // Both fields are checked before returning, so both errors can show at once. A filled
        // field has any previous error cleared.
        claimMacLayout.error = if (mac.isEmpty()) getString(R.string.auth_cannot_be_empty) else null
        claimPinLayout.error = if (pin.isEmpty()) getString(R.string.auth_cannot_be_empty) else null
        if (mac.isEmpty() || pin.isEmpty()) return
        val component = (application as HomeWiFiApp).component
        // load delivers the result on the main thread and drops it if the activity is destroyed
        // first.
        load(component.totemSdk().doClaimWithPin(mac, pin), {
            // The trimmed MAC is stored exactly as entered.
            component.settingsManager().setMac(mac)
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the claim screen, so Back from MainActivity does not return here.
            finish()
        }, { SnackbarUtils.errorSnackbar(this, R.string.claim_error) })
    }
}
