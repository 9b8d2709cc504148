/*
 * Declares the account and home-network calls the app makes, each returned as a Flowable, so
 * callers compose sign-in, sign-up, push registration and network queries with the same RxJava
 * operators.
 */
package com.torsarix.homewifi.data.repository

import com.torsarix.totem.sdk.api.models.GoogleSignUp
import com.torsarix.totem.sdk.api.models.Member
import com.torsarix.totem.sdk.api.models.SignUp
import com.torsarix.totem.sdk.api.models.Subscription
import com.torsarix.totem.sdk.api.models.User
import com.torsarix.totem.sdk.api.oauth.Credential
import com.torsarix.totem.sdk.api.oauth.GoogleLogin

import io.reactivex.Flowable

interface HomeWifiRepository {

    /** Emits the signed-in user's UUID. */
    fun loginWithEmail(credential: Credential): Flowable<String>

    fun loginWithGoogle(googleLogin: GoogleLogin): Flowable<String>

    fun registerWithEmail(signUp: SignUp): Flowable<User>

    fun registerWithGoogle(googleSignUp: GoogleSignUp): Flowable<User>

    fun registerNotificationToken(token: String): Flowable<List<String>>

    val subscriptions: Flowable<Subscription>

    /**
     * mac names the home network whose members are listed.
     */
    fun getMembers(mac: String): Flowable<List<Member>>

    /** Emits whether the stored Totem is online and keeps SettingsManager.isTotemOnline current. */
    val wifiPointsStatus: Flowable<Boolean>
}
