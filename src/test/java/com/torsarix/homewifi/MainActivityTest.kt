/*
 * Robolectric tests of MainActivity's settings page, ClaimActivity and InternetDetailsActivity
 * against the TotemApiRule server. Each test calls signIn first, then builds its activity with
 * setup(), so the activity is already resumed before any check. Started activities are read from
 * the activity shadow, dialogs from ShadowDialog and screen text from visibleTexts. waitUntil is
 * used where a result waits on a call to the server.
 */
package com.torsarix.homewifi

import android.content.Intent
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.torsarix.homewifi.ui.MainActivity
import com.torsarix.homewifi.ui.claim.ClaimActivity
import com.torsarix.homewifi.ui.children.ChildrenEditActivity
import com.torsarix.homewifi.ui.login.LoginActivity
import com.torsarix.homewifi.ui.network.internet_details.InternetDetailsActivity
import com.torsarix.homewifi.ui.share_wifi.ShareWifiActivity
import com.torsarix.homewifi.util.SettingsManager

import kotlinx.android.synthetic.main.activity_claim.*
import kotlinx.android.synthetic.main.activity_main.*

import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Before each test the rule builds a new server from the seed file, on the port of the app's
     * totem_sdk_url metadata, and stops it after the test, so no test sees another test's writes.
     */
    @get:Rule
    val api = TotemApiRule()

    @Test
    fun settingsOpensItsScreensAndLogoutAsksFirst() {
        val sdk = signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Each call removes one intent from the shadow's started list, so every check reads its
        // intent right after the click that started it.
        val started = { shadowOf(main).nextStartedActivity }
        fun click(id: Int) = main.findViewById<TextView>(id).performClick()
        assertTrue("Version 0.4.16-beta-masmovil" in main.window.decorView.visibleTexts())
        assertTrue(main.mainNavigation.menu.getItem(4).isChecked)

        // The setter selects by item id, not by position; selecting id 1 must start
        // ChildrenEditActivity.
        main.mainNavigation.selectedItemId = 1
        assertEquals(ChildrenEditActivity::class.java.name, started().component!!.className)
        // After a pause and resume, the item at index 4 must be checked again rather than the
        // children item.
        controller.pause().resume()
        assertTrue(main.mainNavigation.menu.getItem(4).isChecked)
        click(R.id.buttonWifiConfiguration)
        assertEquals(ShareWifiActivity::class.java.name, started().component!!.className)
        click(R.id.buttonAccessPolicy)
        assertEquals(InternetDetailsActivity::class.java.name, started().component!!.className)
        click(R.id.buttonTerms)
        assertEquals("https://legal.example/", started().dataString)

        // The logout confirmation is opened twice: its negative button must keep the session and
        // its positive button must end it.
        click(R.id.buttonLogout)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.NEGATIVE).performClick()
        assertTrue(sdk.isLoggedIn())
        click(R.id.buttonLogout)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertFalse(sdk.isLoggedIn())
        assertEquals("", SettingsManager(main).getMac())
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Masking checks only the CLEAR_TASK bit, which drops the old task so back cannot return
        // to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun claimAddsTheTotemOrShowsWhyNot() {
        signIn("cleo@example.com", "cleo-pass-3", "")
        val claim = Robolectric.buildActivity(ClaimActivity::class.java).setup().get()
        // With both fields empty, each input layout must show the same empty-field error.
        claim.claimButton.performClick()
        assertEquals(claim.getString(R.string.auth_cannot_be_empty), claim.claimMacLayout.error)
        assertEquals(claim.getString(R.string.auth_cannot_be_empty), claim.claimPinLayout.error)

        claim.claimMac.setText("AA:BB:CC:00:00:03")
        claim.claimPin.setText("1111")
        // The test expects the server to refuse this PIN, and it waits for the claim error text to
        // appear once the call returns.
        claim.claimButton.performClick()
        waitUntil { claim.getString(R.string.claim_error) in claim.window.decorView.visibleTexts() }

        claim.claimPin.setText("7719")
        claim.claimButton.performClick()
        // The right PIN must finish the activity, start MainActivity and store the claimed MAC.
        waitUntil { claim.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(claim).nextStartedActivity.component!!.className)
        assertEquals("AA:BB:CC:00:00:03", SettingsManager(claim).getMac())
    }

    @Test
    fun internetDetailsShowsTheAccessPolicy() {
        signIn()
        val details = Robolectric.buildActivity(InternetDetailsActivity::class.java).setup().get()
        // The mode and the blocked sites are joined with line breaks in one TextView, so the whole
        // string is matched as one text.
        waitUntil { "Access policy: blacklist\nBlocked sites:\ncasino.example\nads.example" in details.window.decorView.visibleTexts() }
    }
}
