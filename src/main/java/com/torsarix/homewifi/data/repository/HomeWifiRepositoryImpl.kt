/*
 * Implements the repository on top of TotemSdk by converting each SDK result with toFlowable().
 * Only getMembers and wifiPointsStatus add logic. Both short-circuit when the MAC is empty.
 * wifiPointsStatus also writes each status it emits into SettingsManager.
 */
package com.torsarix.homewifi.data.repository

import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk
import com.torsarix.totem.sdk.api.models.GoogleSignUp
import com.torsarix.totem.sdk.api.models.SignUp
import com.torsarix.totem.sdk.api.oauth.Credential
import com.torsarix.totem.sdk.api.oauth.GoogleLogin

import io.reactivex.Flowable

/**
 * Without a stored MAC (an account that has not claimed its Totem yet) there is no network to ask:
 * members are empty and the Totem counts as offline.
 */
class HomeWifiRepositoryImpl(private val totemSdk: TotemSdk, private val settingsManager: SettingsManager) : HomeWifiRepository {

    override fun loginWithEmail(credential: Credential) =
            totemSdk.loginEmail(credential.username, credential.password).toFlowable()

    override fun loginWithGoogle(googleLogin: GoogleLogin) = totemSdk.loginWithGoogle(googleLogin.googleToken).toFlowable()

    override fun registerWithEmail(signUp: SignUp) =
            totemSdk.signUp(signUp.name, signUp.email, signUp.password).toFlowable()

    override fun registerWithGoogle(googleSignUp: GoogleSignUp) =
            totemSdk.signUpWithGoogle(googleSignUp.google_token).toFlowable()

    override fun registerNotificationToken(token: String) = totemSdk.registerPushNotification(token).toFlowable()

    /**
     * A getter, so every read of the property builds a new Flowable from a new getSubscriber()
     * call.
     */
    override val subscriptions get() = totemSdk.getSubscriber().toFlowable()

    /**
     * An empty mac emits one empty list without calling the SDK.
     */
    override fun getMembers(mac: String) =
            if (mac.isEmpty()) Flowable.just(emptyList()) else totemSdk.getMembers(mac).toFlowable()

    override val wifiPointsStatus: Flowable<Boolean>
        get() {
            // The MAC is read when the property is read, not at subscription. A MAC saved between
            // those two moments is not seen by that Flowable.
            val mac = settingsManager.getMac()
            val online = if (mac.isEmpty()) Flowable.just(false) else totemSdk.isTotemDeviceOnline(mac).toFlowable()
            // The flag is stored only when a value is emitted, so an error leaves the previous
            // value in place. An empty MAC stores false.
            return online.doOnNext { settingsManager.isTotemOnline = it }
        }
}
