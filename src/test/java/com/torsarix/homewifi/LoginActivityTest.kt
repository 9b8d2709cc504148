/*
 * Robolectric tests of the login screen against the TotemApiRule test API. Each test gets an
 * activity built and set up at construction, and the activity is paused and stopped afterwards.
 * The tests drive the email, register and Google sign-in forms through their views, then check the
 * SDK's login state, the app settings and the next started activity. Background calls finish on
 * other threads, so assertions wait with waitUntil rather than checking at once.
 */
package com.torsarix.homewifi

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.Status
import com.torsarix.homewifi.ui.MainActivity
import com.torsarix.homewifi.ui.claim.ClaimActivity
import com.torsarix.homewifi.ui.login.LoginActivity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk

import kotlinx.android.synthetic.main.activity_login.*

import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @get:Rule
    val api = TotemApiRule()

    /**
     * JUnit creates one instance per test, so each test gets its own activity.
     */
    private val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
    private val activity = controller.get()
    private val settings = SettingsManager(activity)
    /**
     * A getter, so each read asks a new SDK whether a token is stored at that moment.
     */
    private val loggedIn get() = TotemSdk.create(activity).isLoggedIn()

    @After
    fun stop() {
        controller.pause().stop()
    }

    private fun shows(text: Int) = activity.getString(text) in activity.window.decorView.visibleTexts()

    private fun nextScreen(): String {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept the moment it appears;
        // waitUntil fails with AssertionError if none comes.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!.component!!.className
    }

    private fun signIn(email: String, password: String) = with(activity) {
        authLoginEmail.setText(email)
        authLoginPassword.setText(password)
        authLoginButton.performClick()
    }

    @Test
    fun signInValidatesThenOpensMainWithTheFirstHomeWifi() = with(activity) {
        // An invalid email and an empty password fail before any request: both fields show errors
        // and no token is stored.
        signIn("not-an-email", "")
        assertEquals(getString(R.string.auth_email_not_valid), authLoginEmailLayout.error)
        assertEquals(getString(R.string.auth_cannot_be_empty), authLoginPasswordLayout.error)
        assertFalse(loggedIn)
        // The API answers a wrong password with HTTP 401, shown as the invalid-credentials
        // message.
        signIn("ana@example.com", "wrong-pass")
        waitUntil { shows(R.string.auth_login_invalid_credentials) }
        signIn("ana@example.com", "ana-pass-1")
        assertEquals(MainActivity::class.java.name, nextScreen())
        // The first network of the account's subscription becomes the current one.
        assertEquals("AA:BB:CC:00:00:01", settings.getMac())
        assertTrue(settings.isTotemOnline)
    }

    @Test
    fun anAccountWithoutHomeWifiOpensClaimOnAFreshInstall() {
        signIn("cleo@example.com", "cleo-pass-3")
        assertEquals(ClaimActivity::class.java.name, nextScreen())
        assertEquals("", settings.getMac())
        // The members poll, every 8 s, opens no second screen.
        Thread.sleep(4000)
        // After the claim screen, no further activity starts within waitUntil's wait.
        assertThrows(AssertionError::class.java) { nextScreen() }
    }

    @Test
    fun pushTokenRegistrationOfflineDoesNotCrash() {
        signIn("ana@example.com", "ana-pass-1")
        // Once the token is saved, the rule's after() runs while the app still runs, so later
        // requests such as the push-token registration find the API gone.
        while (!loggedIn) Thread.sleep(25)
        api.after()
        // Rethrows any uncaught exception on this thread, so a crash fails the test.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> throw e }
        // The wait must time out: only its AssertionError may end it, not a crash.
        assertThrows(AssertionError::class.java) { waitUntil { false } }
    }

    @Test
    fun registerValidatesAsYouTypeNeedsTheTermsAndSignsIn() = with(activity) {
        // Fields validate on each text change, so errors appear without a click.
        authRegisterName.setText("D")
        assertEquals(getString(R.string.auth_name_not_valid), authRegisterNameLayout.error)
        authRegisterName.setText("Dana Vidal")
        assertNull(authRegisterNameLayout.error)
        authRegisterEmail.setText("dana@")
        assertEquals(getString(R.string.auth_email_not_valid), authRegisterEmailLayout.error)
        authRegisterEmail.setText("dana@example.com")
        authRegisterPassword.setText("short1")
        val met = resources.getColor(R.color.colorPrimaryDark)
        val unmet = resources.getColor(R.color.grayText)
        val rules = authRegisterPasswordErrors.text as Spanned
        // One span per password rule, in order: the short password meets the first and third rules
        // and fails the second and fourth.
        assertEquals(listOf(met, unmet, met, unmet), rules.getSpans(0, rules.length, ForegroundColorSpan::class.java).map { it.foregroundColor })
        authRegisterPassword.setText("Dana-pass-42")
        assertNull(authRegisterPasswordLayout.error)

        val terms = authRegisterCheckBoxText.text as Spanned
        // Both links start a view intent; their order is not checked, hence the set.
        terms.getSpans(0, terms.length, ClickableSpan::class.java).forEach { it.onClick(authRegisterCheckBoxText) }
        assertEquals(setOf("https://company.example/legal-cp/", "https://company.example/legal-cp/#tab-d3a23cb8-a149-3"),
                setOf(shadowOf(activity).nextStartedActivity.dataString, shadowOf(activity).nextStartedActivity.dataString))

        // Without the terms ticked, registering leaves the session untouched.
        authRegisterButton.performClick()
        assertFalse(loggedIn)
        authRegisterCheckBox.isChecked = true
        authRegisterButton.performClick()
        assertEquals(ClaimActivity::class.java.name, nextScreen())
        assertTrue(loggedIn)
        // The same details again get HTTP 409, shown as the email-exists message.
        authRegisterButton.performClick()
        waitUntil { shows(R.string.auth_login_error_email_already_exist) }
    }

    @Test
    fun googleSignInRegistersOrSignsInWithItsToken() = with(activity) {
        authLoginGoogle.getChildAt(0).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RC_SIGN_IN, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        // Fed directly with a cancelled status, so no sign-in is attempted.
        onActivityResult(RC_SIGN_IN, Activity.RESULT_CANCELED,
                Intent().putExtra("googleSignInStatus", Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        assertFalse(loggedIn)

        // tokenId becomes the Google token the app sends to the API.
        val account = GoogleSignInAccount.zaa("""{"tokenId":"google-ana","expirationTime":4102444800,"grantedScopes":[],"obfuscatedIdentifier":"a"}""")
        onActivityResult(RC_SIGN_IN, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // Ana's Google account exists: sign-up answers 409 and the app signs in with the token. Without
        // Google Play services here, the Google sign-out that follows throws, so the flow ends there.
        waitUntil { loggedIn }
    }

    @Test
    fun losingTheNetworkShowsTheErrorAndItsReturnHidesIt() {
        // Removes the active network and notifies each registered callback, as the system does on
        // loss; restoring it does the reverse.
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        val wifi = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        shadowOf(manager).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        waitUntil { shows(R.string.error_there_is_no_connection) }
        shadowOf(manager).setActiveNetworkInfo(wifi)
        shadowOf(manager).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        waitUntil { !shows(R.string.error_there_is_no_connection) }
    }
}
