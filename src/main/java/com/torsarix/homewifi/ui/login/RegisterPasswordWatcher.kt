/*
 * After each text change, runs the presenter's password check on the activity's trimmed register
 * password.
 */
package com.torsarix.homewifi.ui.login

internal class RegisterPasswordWatcher(private val activity: LoginActivity) : (CharSequence) -> Unit {

    override fun invoke(charSequence: CharSequence) {
        activity.presenter.isRegisterPasswordValid(activity.registerPassword)
    }
}
