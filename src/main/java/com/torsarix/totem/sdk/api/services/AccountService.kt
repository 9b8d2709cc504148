/*
 * Retrofit calls for the account: OAuth token, sign-up, subscription, claiming a Totem and push
 * tokens; each Flowable emits one parsed body.
 */
package com.torsarix.totem.sdk.api.services

import com.torsarix.totem.sdk.api.models.*
import io.reactivex.Flowable
import retrofit2.http.*

interface AccountService {

    /** Body: grant_type, username and password or google_token, client_id, client_secret. */
    @POST("oauth/token")
    fun requestToken(@Body body: Map<String, String>): Flowable<Token>

    // Returns the created user but no token.
    @POST("users")
    fun signUp(@Body body: SignUp): Flowable<User>

    @POST("users/google")
    fun signUpWithGoogle(@Body body: GoogleSignUp): Flowable<User>

    @GET("subscription")
    fun getSubscription(): Flowable<Subscription>

    /** Body: {mac, pin} or {qr}. */
    @POST("subscription/claim")
    fun claim(@Body body: Map<String, String>): Flowable<Subscription>

    @POST("push-tokens")
    fun registerPushToken(@Body body: Map<String, String>): Flowable<List<String>>

    // Takes no body; emits the tokens left afterwards.
    @DELETE("push-tokens")
    fun unregisterPushTokens(): Flowable<List<String>>
}
