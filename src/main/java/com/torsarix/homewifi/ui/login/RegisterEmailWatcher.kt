/*
 * Validates the register email on each text change, reading the trimmed value from the activity.
 */
package com.torsarix.homewifi.ui.login

internal class RegisterEmailWatcher(private val activity: LoginActivity) : (CharSequence) -> Unit {

    override fun invoke(charSequence: CharSequence) {
        activity.presenter.validateRegisterEmail(activity.registerEmail)
    }
}
