/*
 * Hands the LoginContract.View given at construction to Dagger, so LoginComponent can inject it.
 */
package com.torsarix.homewifi.di.modules

import com.torsarix.homewifi.ui.login.LoginContract

import dagger.Module
import dagger.Provides

@Module
class LoginModule(private val view: LoginContract.View) {

    @Provides
    fun provideView(): LoginContract.View = view
}
