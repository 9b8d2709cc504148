/*
 * Runs the login and registration screen: it passes field input and button taps to an injected
 * LoginPresenter and implements the LoginContract.View callbacks the presenter uses to show
 * errors, loading and navigation. Setup follows the lifecycle: onCreate injects and builds the
 * Google client, onStart attaches click listeners, and onResume subscribes to text and
 * connectivity streams that onPause clears. Email login is checked locally before the presenter is
 * called. Google sign-in returns through onActivityResult, where isInLogin decides whether the ID
 * token is used to log in or to register. The three watcher classes send register field changes
 * back to the presenter.
 */
package com.torsarix.homewifi.ui.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.torsarix.homewifi.R
import com.torsarix.homewifi.di.components.DaggerLoginComponent
import com.torsarix.homewifi.di.modules.LoginModule
import com.torsarix.homewifi.google.GoogleSignInOptionsFactory
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.ui.MainActivity
import com.torsarix.homewifi.ui.claim.ClaimActivity
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.RegexUtils.PASSWORD_CHECKS
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.SnackbarUtils
import com.torsarix.homewifi.util.gone
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.jakewharton.rxbinding2.widget.RxTextView
import com.tapadoo.alerter.Alerter
import com.thefinestartist.finestwebview.FinestWebView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_login.*

import timber.log.Timber

class LoginActivity : BaseActivity(), LoginContract.View,
                      GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code that onActivityResult matches to recognise the result of the Google sign-in
     * intent started in bind.
     */
    val RC_SIGN_IN = 343
    /**
     * Decides what handleSignInResult does with a Google ID token: true logs in, and false (the
     * default) registers.
     */
    var isInLogin = false
    /**
     * Holds the last progress dialog built by showLoading so that a later showLoading(false) can
     * dismiss it; it is null until the first load.
     */
    var loginLoading : MaterialDialog? = null

    @Inject lateinit var presenter: LoginPresenter
    @Inject lateinit var settingsManager: SettingsManager

    lateinit var gso: GoogleSignInOptions
    lateinit var googleApiClient: GoogleApiClient
    /**
     * Created again in each bindEvents and cleared in unbindEvents, so it only holds subscriptions
     * made while the activity is resumed.
     */
    lateinit var disposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Injection must finish here, before onStart runs bind and reads presenter, which is
        // lateinit.
        inject()
        setupGoogleLogin()
    }

    override fun onStart() {
        super.onStart()
        bind()
    }

    override fun openClaim() {
        val intent = Intent(this, ClaimActivity::class.java)
        // CLEAR_TOP together with finish() takes this screen off the stack, so Back from the claim
        // screen does not return to login.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    override fun openMain() {
        val intent = Intent(this, MainActivity::class.java)
        // Same pattern as openClaim: finish() keeps the login screen out of the back stack.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private fun bind() {
        // The underline is added to the existing paint flags.
        authForgotPass.paintFlags = authForgotPass.paintFlags or Paint.UNDERLINE_TEXT_FLAG


        authLoginButton.setOnClickListener {
            // Both fields are checked before either error is shown, so the user sees every problem
            // at once; the presenter gets the trimmed credentials only when both pass.
            val isLoginEmailValid = presenter.validateLoginEmail(usernameText)
            val isLoginPasswordValid = presenter.validateLoginPassword(passwordText)

            authLoginEmailLayout.error = if (isLoginEmailValid) null else getString(R.string.auth_email_not_valid)
            authLoginPasswordLayout.error = if (isLoginPasswordValid) null else getString(R.string.auth_cannot_be_empty)

            if (isLoginEmailValid && isLoginPasswordValid) {
                presenter.performLogin(usernameText, passwordText)
            }
        }

        authRegisterButton.setOnClickListener {
            // Registration needs the terms checkbox ticked and all three fields accepted by the
            // presenter; the checkbox is tested first, so the presenter's validators are skipped
            // while it is unticked.
            if (isRegisterValid()) presenter.registerWithEmail(registerName, registerEmail, registerPassword)
        }
        setLinksInTermsCheckBoxText()

        setGoogleButtonText(authLoginGoogle, getString(R.string.auth_sign_in_with_google))
        authLoginGoogle.setOnClickListener {
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        // The second child is hidden only when the password layout has exactly two children; with
        // any other count nothing changes.
        if (authLoginPasswordLayout.childCount == 2) {
            val v = authLoginPasswordLayout.getChildAt(1)
            v.gone()
        }
    }

    private fun bindEvents() {
        // A new disposable bag is made on each resume, so the text watchers and the connectivity
        // subscription all belong to the current resumed period.
        disposable = CompositeDisposable()
        listenTextChange()

        // Connectivity is observed on the computation scheduler and delivered on the main thread
        // because the handlers change the UI; losing the network shows an error snackbar, and
        // getting it back hides any visible Alerter alert.
        ReactiveNetwork.observeNetworkConnectivity(this)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = { Timber.e(it) },
                    onNext = { connectivity: Connectivity ->
                        if (connectivity.isAvailable) {
                            Alerter.hide()
                        } else {
                            SnackbarUtils.errorSnackbar(this, R.string.error_there_is_no_connection)
                        }
                    }
                ).addTo(disposable)
    }

    private fun unbindEvents() {
        disposable.clear()
    }

    private fun setupGoogleLogin() {
        gso = GoogleSignInOptionsFactory.create()

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection failures to onConnectionFailed.
        googleApiClient = GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build()
    }

    private fun inject() {
        DaggerLoginComponent
                .builder()
                .applicationComponent((application as HomeWiFiApp).component)
                .loginModule(LoginModule(this))
                .build()
                .inject(this)
    }

    val usernameText : String
        get() {
            return authLoginEmail.text.toString().trim { it <= ' ' }
        }

    val passwordText : String
        get() {
            return authLoginPassword.text.toString().trim { it <= ' ' }
        }

    val registerName: String
        get() {
            return authRegisterName.text.toString()
        }

    val registerEmail: String
        get() {
            return authRegisterEmail.text.toString().trim { it <= ' ' }
        }

    val registerPassword: String
        get() {
            return authRegisterPassword.text.toString().trim { it <= ' ' }
        }

    override fun validateCredentials(areOk: Boolean) {
        authLoginButton.isEnabled = areOk
    }

    override fun onLoginSuccess() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK replaces the whole task, this activity included, with the main
        // screen, so no finish() call is needed here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun showError(messageRes: Int) {
        SnackbarUtils.errorSnackbar(this, messageRes, 4000L)
    }

    override fun showRegisterNameError(showError: Boolean) {
        authRegisterNameLayout.error = if (showError) getString(R.string.auth_name_not_valid) else null
        // When the layout has a second child, it is shown along with the error and hidden when the
        // error clears; showRegisterEmailError does the same for the email layout.
        val v = authRegisterNameLayout.getChildAt(1)
        if (v != null) {
            v.visibility = if (showError) View.VISIBLE else View.GONE
        }
    }

    override fun showRegisterEmailError(showError: Boolean) {
        authRegisterEmailLayout.error = if (showError) getString(R.string.auth_email_not_valid) else null
        val v = authRegisterEmailLayout.getChildAt(1)
        if (v != null) {
            v.visibility = if (showError) View.VISIBLE else View.GONE
        }
    }

    override fun showRegisterPasswordError(errors: List<PASSWORD_CHECKS>) {
        authRegisterPasswordLayout.error = ""
        // The per-rule list is written into authRegisterPasswordErrors and not into the layout's
        // own error text.
        authRegisterPasswordErrors.text = passwordErrorsToString(errors)
    }

    override fun hideRegisterPasswordError() {
        authRegisterPasswordLayout.error = null
        // An empty error list draws every password rule in the colour for a met rule.
        showRegisterPasswordError(Collections.emptyList())
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /** Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...) */
        if (requestCode == RC_SIGN_IN) {
            // If the intent yields a null result, handling stops and no message is shown.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data) ?: return
            handleSignInResult(result)
        }
    }

    private fun handleSignInResult(result: GoogleSignInResult) {
        if (result.isSuccess) {
            // A successful sign-in with no ID token does nothing, and a failed one only logs its
            // status at debug level.
            val token = result.signInAccount?.idToken
            token?.let {
                if (isInLogin) {
                    presenter.performGoogleLogin(it)
                } else {
                    presenter.registerWithGoogle(it)
                }
            }
        } else {
            Timber.d(result.status.toString())
        }
    }

    override fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            // A new dialog is built on every showLoading(true), and only the latest one is kept in
            // loginLoading to be dismissed.
            loginLoading = MaterialDialog.Builder(this)
                    .title("Signing in")
                    .content("Please, wait...")
                    .progress(true, 0).build()
            loginLoading?.show()
        } else {
            loginLoading?.dismiss()
        }
    }

    /**
     * Left empty, so connection failures reported by the auto-managed client are ignored.
     */
    override fun onConnectionFailed(connectionFailed: ConnectionResult) {}

    fun setGoogleButtonText(parent: ViewGroup, text: String) {
        val childCount = parent.childCount
        // Stops at the first TextView child and sets its text, leaving the other children as they
        // are; if there is no TextView, the button keeps its text.
        for (index in 0..childCount) {
            val view = parent.getChildAt(index)
            if (view is TextView) {
                view.text = text
                return
            }
        }
    }

    override fun onStop() {
        // presenter.stop() runs before super.onStop().
        presenter.stop()
        super.onStop()
    }

    private fun listenTextChange() {
        // skipInitialValue drops the value emitted at subscription, so validation runs only after
        // the user edits a field.
        RxTextView.textChanges(authRegisterName).skipInitialValue().subscribeBy(onNext = RegisterNameWatcher(this)).addTo(disposable)
        RxTextView.textChanges(authRegisterEmail).skipInitialValue().subscribeBy(onNext = RegisterEmailWatcher(this)).addTo(disposable)
        RxTextView.textChanges(authRegisterPassword).skipInitialValue().subscribeBy(onNext = RegisterPasswordWatcher(this)).addTo(disposable)
    }

    private fun isRegisterValid() : Boolean {
        return isRegisterTermsAndConditionsChecked() && isRegisterInputValid()
    }

    private fun isRegisterTermsAndConditionsChecked(): Boolean {
        return authRegisterCheckBox.isChecked
    }

    /**
     * Calls the presenter to check if the register name, email
     * and password are valid.
     */
    private fun isRegisterInputValid(): Boolean {
        // && short-circuits: the email is checked only if the name passes, and the password only
        // if both pass.
        return (presenter.isRegisterNameValid(registerName)
               && presenter.isRegisterEmailValid(registerEmail)
               && presenter.isRegisterPasswordValid(registerPassword))
    }

    /**
     * Builds the four rule labels in a fixed order, colouring a label primaryDark when its rule is
     * met and gray when it appears in errors; for example, errors [REGEX_CAPS, TOO_SHORT] leave
     * the small-letters and number labels dark and turn the caps and length labels gray, because
     * either TOO_SHORT or TOO_LONG grays the length label.
     */
    private fun passwordErrorsToString(errors: List<PASSWORD_CHECKS>): Spannable {
        val smallLetters = getString(R.string.auth_password_regex_small_letters)
        val capLetters = getString(R.string.auth_password_regex_caps)
        val number = getString(R.string.auth_password_regex_number)
        val length = getString(R.string.auth_password_regex_length)

        val primaryDarkColor = resources.getColor(R.color.colorPrimaryDark)
        val grayTextColor = resources.getColor(R.color.grayText)

        return SpannableStringBuilder().apply {
            append(getSpan(smallLetters,
                    if (!errors.contains(PASSWORD_CHECKS.REGEX_SMALL_LETTERS)) primaryDarkColor else grayTextColor))
            append(getSpan(capLetters,
                    if (!errors.contains(PASSWORD_CHECKS.REGEX_CAPS)) primaryDarkColor else grayTextColor))
            append(getSpan(number,
                    if (!errors.contains(PASSWORD_CHECKS.REGEX_NUMBER)) primaryDarkColor else grayTextColor))
            append(getSpan(length,
                    if (errors.contains(PASSWORD_CHECKS.TOO_SHORT) || errors.contains(PASSWORD_CHECKS.TOO_LONG))
                        grayTextColor else primaryDarkColor))
        }
    }

    private fun getSpan(label: String, color: Int): Spannable {
        // The colour span covers the whole label, from 0 to its length.
        return SpannableString(label).apply {
            setSpan(
                    ForegroundColorSpan(color),
                    0,
                    label.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun setLinksInTermsCheckBoxText() {
        val termsCheckBox = getString(R.string.auth_register_check_box)
        val termsLinkText = getString(R.string.auth_register_link_terms)
        val policyLinkText = getString(R.string.auth_register_link_policy)
        val termsStartIndex = termsCheckBox.indexOf(termsLinkText)
        val policyStartIndex = termsCheckBox.indexOf(policyLinkText)

        val spannable = Spannable.Factory.getInstance().newSpannable(termsCheckBox)
        if (termsStartIndex != -1) {
            spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View?) {
                            // Opens the terms page in an in-app web view.
                            FinestWebView.Builder(this@LoginActivity)
                                    .show("https://company.example/legal-cp/")
                        }

                        override fun updateDrawState(ds: TextPaint?) {
                            // Only sets the underline; because super is not called, the text keeps
                            // its own colour and does not take the link colour.
                            ds?.isUnderlineText = true
                        }
                    },
                    termsStartIndex,
                    termsStartIndex + termsLinkText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (policyStartIndex != -1) {
            spannable.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(widget: View?) {
                            FinestWebView.Builder(this@LoginActivity)
                                    .show("https://company.example/legal-cp/#tab-d3a23cb8-a149-3")
                        }

                        override fun updateDrawState(ds: TextPaint?) {
                            ds?.isUnderlineText = true
                        }
                    },
                    policyStartIndex,
                    policyStartIndex + policyLinkText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        authRegisterCheckBoxText.text = spannable
        // LinkMovementMethod passes taps on the text to the ClickableSpans; without it the links
        // do not respond.
        authRegisterCheckBoxText.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onResume() {
        // bindEvents runs before super.onResume() and unbindEvents before super.onPause(), which
        // keeps the subscriptions limited to the resumed period.
        bindEvents()
        super.onResume()
    }

    override fun onPause() {
        unbindEvents()
        super.onPause()
    }

    override fun logoutGoogle() {
        // Signs out through the same auto-managed client that was used for sign-in.
        Auth.GoogleSignInApi.signOut(googleApiClient)
    }
}
