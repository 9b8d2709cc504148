/*
 * Application class that owns the Dagger ApplicationComponent and plants Timber's debug tree at
 * startup.
 */
package com.torsarix.homewifi.ui

import android.app.Application

import com.torsarix.homewifi.di.components.ApplicationComponent
import com.torsarix.homewifi.di.components.DaggerApplicationComponent
import com.torsarix.homewifi.di.modules.ApplicationModule

import timber.log.Timber

class HomeWiFiApp : Application() {

    /**
     * Built on first access and reused after that. Screens reach it by casting application to
     * HomeWiFiApp.
     */
    val component: ApplicationComponent by lazy {
        DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
