/*
 * Defines the login screen's pair of roles. The Presenter takes the user's input for validation,
 * email or Google sign-in and sign-up. The View receives navigation to claim or main, field
 * errors, loading state and error messages.
 */
package com.torsarix.homewifi.ui.login

import com.torsarix.homewifi.util.RegexUtils.PASSWORD_CHECKS

interface LoginContract {

    interface View {
        fun openClaim()
        fun openMain()
        fun validateCredentials(areOk: Boolean)
        fun onLoginSuccess()
        fun showError(messageRes: Int)
        fun showRegisterNameError(showError: Boolean)
        fun showRegisterEmailError(showError: Boolean)
        /**
         * Takes every broken password rule at once, so all of them can be shown together.
         */
        fun showRegisterPasswordError(errors: List<PASSWORD_CHECKS>)
        fun hideRegisterPasswordError()
        fun showLoading(isLoading: Boolean)
        /**
         * A separate call from the login and register calls, so the Google session can be ended on
         * its own.
         */
        fun logoutGoogle()
    }

    /**
     * Some validators return a Boolean to the caller while others return nothing.
     */
    interface Presenter {
        fun validateRegister(name: String, email: String, password: String): Boolean
        fun validateRegisterName(name: String)
        fun validateRegisterEmail(email: String)
        fun validateLoginEmail(email: String): Boolean
        fun validateLoginPassword(password: String): Boolean
        fun performLogin(username: String, password: String)
        fun performGoogleLogin(googleToken: String)
        fun registerWithEmail(name: String, email: String, password: String)
        fun registerWithGoogle(googleToken: String)
        fun isRegisterPasswordValid(password: String): Boolean
        fun isRegisterNameValid(name: String): Boolean
        fun isRegisterEmailValid(email: String): Boolean
    }
}
