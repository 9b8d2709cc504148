/*
 * Dagger root component built from ApplicationModule. It injects two activities and exposes the
 * settings, repository and SDK so that activities and dependent components can fetch them
 * directly.
 */
package com.torsarix.homewifi.di.components

import com.torsarix.homewifi.data.repository.HomeWifiRepository
import com.torsarix.homewifi.di.modules.ApplicationModule
import com.torsarix.homewifi.ui.children.ChildrenEditActivity
import com.torsarix.homewifi.ui.share_wifi.ShareWifiActivity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk

import dagger.Component

/**
 * Unscoped, so every exposed method call runs the module's provider again and returns a new
 * instance.
 */
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {

    fun inject(activity: ChildrenEditActivity)

    fun inject(activity: ShareWifiActivity)

    fun settingsManager(): SettingsManager

    fun homeWifiRepository(): HomeWifiRepository

    fun totemSdk(): TotemSdk
}
