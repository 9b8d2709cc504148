/*
 * Runs the login and registration screen: it checks form input, signs in or signs up by email or
 * Google through HomeWifiRepository, and then sends the user to the main or claim screen. Each
 * request subscribes on the io scheduler and observes on the Android main thread, so view calls
 * happen on the main thread, and each disposable goes into the presenter's disposables. A
 * successful login passes the user UUID to onUserUuidReceived. That method registers the Firebase
 * notification token if one exists and loads subscriptions. It stores the first home wifi MAC in
 * SettingsManager and calls getStatusInfo, which reads that MAC, before navigating. A successful
 * registration goes on to the matching login call.
 */
package com.torsarix.homewifi.ui.login

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.repository.HomeWifiRepository
import com.torsarix.homewifi.util.RegexUtils
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.mvp.BasePresenter
import com.torsarix.homewifi.util.rx.pollUntil
import com.torsarix.homewifi.util.rx.retryWithDelay
import com.torsarix.totem.sdk.api.models.GoogleSignUp
import com.torsarix.totem.sdk.api.models.SignUp
import com.torsarix.totem.sdk.api.oauth.Credential
import com.torsarix.totem.sdk.api.oauth.GoogleLogin
import com.torsarix.totem.sdk.utils.exceptions.TotemInvalidArgumentsException
import com.torsarix.totem.sdk.utils.exceptions.TotemInvalidCredentialsException
import com.torsarix.totem.sdk.utils.exceptions.TotemUserAlreadyExistsException
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import retrofit2.HttpException
import timber.log.Timber

/**
 * The view and both collaborators are injected. SettingsManager holds the MAC that links the
 * subscription step to the status step.
 */
class LoginPresenter @Inject constructor(private val view: LoginContract.View,
                                         private val homeWifiRepository: HomeWifiRepository,
                                         private val settingsManager: SettingsManager) :
        BasePresenter(), LoginContract.Presenter {

    /**
     * All three checks run before the result is combined, so every field's error state is
     * refreshed in one pass. The password error is not set here because isRegisterPasswordValid
     * shows or hides it itself. For example, a valid name, an invalid email and an empty password
     * show only the email error from this method and return false.
     */
    override fun validateRegister(name: String, email: String, password: String): Boolean {
        val isNameValid = isRegisterNameValid(name)
        val isEmailValid = isRegisterEmailValid(email)
        val isPasswordValid = isRegisterPasswordValid(password)
        view.showRegisterNameError(!isNameValid)
        view.showRegisterEmailError(!isEmailValid)

        return isNameValid && isEmailValid && isPasswordValid
    }

    /**
     * Checks a single field, for example as the user edits it, and only toggles that field's error
     * without returning a result.
     */
    override fun validateRegisterName(name: String) {
        val isNameValid = isRegisterNameValid(name)
        view.showRegisterNameError(!isNameValid)
    }

    override fun validateRegisterEmail(email: String) {
        val isEmailValid = isRegisterEmailValid(email)
        view.showRegisterEmailError(!isEmailValid)
    }

    /**
     * Unlike the register checks, the login checks only return a boolean and never touch the
     * view's error state.
     */
    override fun validateLoginEmail(email: String): Boolean = RegexUtils.isEmailValid(email)

    /**
     * At login, any non-empty password is accepted; the RegexUtils password rules apply only to
     * registration.
     */
    override fun validateLoginPassword(password: String): Boolean = password.isNotEmpty()

    /**
     * showLoading(true) runs on subscribe and showLoading(false) on terminate, so the spinner
     * clears on both completion and error. Each emitted value is handled as a user UUID. Only
     * TotemInvalidCredentialsException gets the invalid-credentials message; every other error
     * shows the generic one.
     */
    override fun performLogin(username: String, password: String) {
        val credential = Credential(username, password)

        homeWifiRepository
                .loginWithEmail(credential)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoading(true) }
                .doOnTerminate { view.showLoading(false) }
                .subscribeBy(
                        onNext = { onUserUuidReceived(it) },
                        onError = { error ->
                            when (error) {
                                is TotemInvalidCredentialsException -> view.showError(R.string.auth_login_invalid_credentials)
                                else -> view.showError(R.string.auth_login_generic_error)
                            }
                        }
                ).let(::addDisposable)
    }

    /**
     * Works like performLogin, but here TotemInvalidArgumentsException is the error mapped to
     * invalid credentials. Passing true makes onUserUuidReceived call view.logoutGoogle first.
     */
    override fun performGoogleLogin(googleToken: String) {
        homeWifiRepository
                .loginWithGoogle(GoogleLogin(googleToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoading(true) }
                .doOnTerminate { view.showLoading(false) }
                .subscribeBy(
                        onNext = { onUserUuidReceived(it, true) },
                        onError = { error ->
                            when (error) {
                                is TotemInvalidArgumentsException -> view.showError(R.string.auth_login_invalid_credentials)
                                else -> view.showError(R.string.auth_login_generic_error)
                            }
                        }
                ).addTo(disposables)
    }

    /**
     * Starts two separate subscriptions. Token registration is fire-and-forget, and navigation
     * depends only on the subscriptions stream, so a failed token call never blocks login.
     */
    private fun onUserUuidReceived(userUuid: String, googleSignOut: Boolean = false) {
        if (googleSignOut) view.logoutGoogle()

        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        // If FirebaseInstanceId has no token yet, no token is registered.
        val notificationToken = firebaseInstanceId.token
        // retry(3) resubscribes up to three more times on any error. After that, HTTP and network
        // errors are only logged and any other error is rethrown from onError.
        if (notificationToken != null) homeWifiRepository
                .registerNotificationToken(notificationToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retry(3)
                .subscribeBy(onError = { error: Throwable ->
                    when (error) {
                        is HttpException, is IOException -> {
                            Timber.i(error, "Notification token error handler.")
                        }
                        else -> throw error
                    }
                })
                .addTo(disposables)

        // The predicate allows retries for IOException and for HTTP errors other than 404. A 404
        // is passed straight to onError, where it leads to the claim screen. Any other error shows
        // the generic error.
        homeWifiRepository
                .subscriptions
                .retryWithDelay(1, TimeUnit.SECONDS, 20, { throwable: Throwable ->
                    when (throwable) {
                        is IOException -> true
                        is HttpException -> throwable.code() != 404
                        else -> false
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            if (it.home_wifis!!.isNotEmpty()) {
                                // Only the first home wifi is stored. An empty list leads to the
                                // claim screen, and a null list throws at the `!!`.
                                settingsManager.setMac(it.home_wifis!!.first())

                                // The view is not opened until getStatusInfo invokes its callback,
                                // so MAC-based status data has been requested before openMain
                                // runs.
                                getStatusInfo {
                                    view.openMain()
                                }
                            } else getStatusInfo { view.openClaim() }
                        },
                        onError = {
                            if (it is HttpException && it.code() == 404)
                                getStatusInfo {
                                    // A 404 from subscriptions is handled like an empty list: the
                                    // account has no home wifi yet, so the claim screen opens. In
                                    // this case, and in the empty-list case, no MAC is stored
                                    // first.
                                    view.openClaim()
                                }
                            else view.showError(R.string.auth_login_generic_error)
                        }
                ).addTo(disposables)
    }

    /**
     * result runs once: only the first members emission starts a wifi points status subscription,
     * which invokes result. Both streams retry every 8 seconds with Int.MAX_VALUE as the limit.
     */
    fun getStatusInfo(result: () -> Unit) {
        // The MAC is read at subscription time. In the non-empty path this happens after setMac,
        // so getMembers sees the newly stored first home wifi.
        homeWifiRepository
                .getMembers(settingsManager.getMac())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Each members update starts a wifi points status request that reports back through result
                    homeWifiRepository.wifiPointsStatus
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext {
                                // observeOn places this doOnNext on the main thread, so a result
                                // that navigates the view runs there.
                                Timber.i("getWifiPointsStatus() - onNext: $it")
                                result.invoke()
                            }
                            .doOnError { Timber.e(it, "getWifiPointsStatus() - onError") }
                            .retryWithDelay(8, TimeUnit.SECONDS, Int.MAX_VALUE)
                            .subscribe()
                            .addTo(disposables)
                }
                .retryWithDelay(8, TimeUnit.SECONDS, Int.MAX_VALUE)
                .pollUntil()
                .subscribe()
                .addTo(disposables)
    }

    /**
     * SignUp takes email, name, password in that order. doOnError hides the spinner on failure. On
     * success, onNext hides it before performLogin, which shows it again for the login request.
     * Each Totem error type is mapped to its own message, and an existing email gets a dedicated
     * message.
     */
    override fun registerWithEmail(name: String, email: String, password: String) {
        homeWifiRepository
                .registerWithEmail(SignUp(email, name, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view.showLoading(true) }
                .doOnError { view.showLoading(false) }
                .subscribeBy(
                        onNext = {
                            Timber.i("registerWithEmail - onNext($it)")
                            view.showLoading(false)
                            performLogin(email, password)
                        },
                        onError = { error ->
                            Timber.i("registerWithEmail - onError()")
                            when (error) {
                                is TotemInvalidArgumentsException -> view.showError(R.string.auth_login_generic_error)
                                is TotemInvalidCredentialsException -> view.showError(R.string.auth_login_invalid_credentials)
                                is TotemUserAlreadyExistsException -> view.showError(R.string.auth_login_error_email_already_exist)
                                else -> view.showError(R.string.auth_login_generic_error)
                            }
                        }
                ).addTo(disposables)

    }

    /**
     * Unlike the email flow, this shows no loading indicator.
     */
    override fun registerWithGoogle(googleToken: String) {
        homeWifiRepository
                .registerWithGoogle(GoogleSignUp(googleToken))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            Timber.i("registerWithGoogle - onNext($it)")
                            performGoogleLogin(googleToken)
                        }, onError = { error ->
                    Timber.i("registerWithGoogle - onError()")
                    when (error) {
                        is TotemInvalidArgumentsException -> view.showError(R.string.auth_login_generic_error)
                        is TotemUserAlreadyExistsException -> {
                            // An account that already exists for this Google token is not treated
                            // as an error; the flow goes straight to Google login.
                            performGoogleLogin(googleToken)
                        }
                        else -> view.showError(R.string.auth_login_generic_error)
                    }
                }
                ).addTo(disposables)
    }

    /**
     * Returns true only when RegexUtils.checkPasswordErrors gives an empty list. As a side effect,
     * it hides the password error or shows the list of violations.
     */
    override fun isRegisterPasswordValid(password: String): Boolean {
        val passwordValidationErrors = RegexUtils.checkPasswordErrors(password)

        return if (passwordValidationErrors.isEmpty()) {
            view.hideRegisterPasswordError()
            true
        } else {
            view.showRegisterPasswordError(passwordValidationErrors)
            false
        }
    }

    /**
     * Delegates the check to RegexUtils; any change to the view's error state is made by the
     * validate callers.
     */
    override fun isRegisterNameValid(name: String): Boolean = RegexUtils.isNameValid(name)

    override fun isRegisterEmailValid(email: String): Boolean = RegexUtils.isEmailValid(email)
}
