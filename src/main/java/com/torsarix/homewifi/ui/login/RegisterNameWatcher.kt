/*
 * Validates the register name on each text change, using the text the change stream emitted.
 */
package com.torsarix.homewifi.ui.login

internal class RegisterNameWatcher(private val activity: LoginActivity) : (CharSequence) -> Unit {

    override fun invoke(charSequence: CharSequence) {
        activity.presenter.validateRegisterName(charSequence.toString())
    }
}
