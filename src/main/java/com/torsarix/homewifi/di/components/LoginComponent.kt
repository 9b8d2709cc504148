/*
 * Injects LoginActivity, adding LoginModule's view on top of what ApplicationComponent exposes.
 */
package com.torsarix.homewifi.di.components

import com.torsarix.homewifi.di.modules.LoginModule
import com.torsarix.homewifi.ui.login.LoginActivity

import dagger.Component

@Component(dependencies = [ApplicationComponent::class], modules = [LoginModule::class])
interface LoginComponent {

    fun inject(activity: LoginActivity)
}
