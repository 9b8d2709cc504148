/*
 * Tells Dagger how to build the app-wide objects, all from the Context given to the constructor.
 * It wires the repository and the view-model factory to the provided SDK and settings.
 */
package com.torsarix.homewifi.di.modules

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context

import com.torsarix.homewifi.data.repository.HomeWifiRepository
import com.torsarix.homewifi.data.repository.HomeWifiRepositoryImpl
import com.torsarix.homewifi.ui.children.ChildrenViewModel
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk

import dagger.Module
import dagger.Provides

/** Unscoped: the managers keep their state in SharedPreferences and TotemSdk shares one ApiManager. */
@Module
class ApplicationModule(private val context: Context) {

    @Provides
    fun provideSettingsManager() = SettingsManager(context)

    @Provides
    fun provideTotemSdk() = TotemSdk.create(context)

    /**
     * Receives the TotemSdk and SettingsManager made by the two providers above.
     */
    @Provides
    fun provideHomeWifiRepository(totemSdk: TotemSdk, settingsManager: SettingsManager): HomeWifiRepository =
            HomeWifiRepositoryImpl(totemSdk, settingsManager)

    /**
     * The factory ignores which class is asked for when building and always creates a
     * ChildrenViewModel.
     */
    @Provides
    fun provideViewModelFactory(totemSdk: TotemSdk, settingsManager: SettingsManager): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // cast throws ClassCastException for any other ViewModel class, so only
                // ChildrenViewModel may be requested through this factory.
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        modelClass.cast(ChildrenViewModel(totemSdk, settingsManager))!!
            }
}
