/*
 * Retrofit calls scoped to one home network, grouped by path: topology, onboarding transactions,
 * main and guest Wi-Fi, members, children, access policy and station profiles. Every path starts
 * with networks/{id}. @JvmSuppressWildcards keeps Kotlin from adding wildcards to the parameter
 * types' Java signatures, such as the Any? values of the guest start body, and Retrofit rejects
 * parameter types that contain wildcards.
 */
package com.torsarix.totem.sdk.api.services

import com.torsarix.totem.sdk.api.models.*
import io.reactivex.Flowable
import retrofit2.http.*

/** Calls on one home network; {id} is the Totem's MAC. */
@JvmSuppressWildcards
interface NetworkService {

    @GET("networks/{id}/topology")
    fun getTopology(@Path("id") id: String): Flowable<Topology>

    // Starts a transaction; its transaction_id is the {tx} of the two calls below.
    @POST("networks/{id}/onboarding")
    fun startOnboarding(@Path("id") id: String): Flowable<Onboarding>

    @GET("networks/{id}/onboarding/{tx}")
    fun getOnboarding(@Path("id") id: String, @Path("tx") tx: String): Flowable<Onboarding>

    @DELETE("networks/{id}/onboarding/{tx}")
    fun cancelOnboarding(@Path("id") id: String, @Path("tx") tx: String): Flowable<Onboarding>

    @GET("networks/{id}/wifi/main")
    fun getMainWifi(@Path("id") id: String): Flowable<MainWifi>

    // The body is a bare JSON array of interfaces, not a MainWifi object.
    @PUT("networks/{id}/wifi/main")
    fun changeMainWifi(@Path("id") id: String, @Body ifaces: List<IFace>): Flowable<MainWifi>

    @GET("networks/{id}/wifi/guest")
    fun getGuestWifis(@Path("id") id: String): Flowable<List<GuestWifi>>

    @GET("networks/{id}/wifi/guest/default")
    fun getDefaultGuestWifi(@Path("id") id: String): Flowable<GuestWifi>

    // {gid} is a GuestWifi id from the list or the default call.
    @GET("networks/{id}/wifi/guest/{gid}")
    fun getGuestWifi(@Path("id") id: String, @Path("gid") gid: String): Flowable<GuestWifi>

    // Body keys are ssid, password and timeout; the repository may leave password and timeout
    // null.
    @POST("networks/{id}/wifi/guest/{gid}/start")
    fun startGuestWifi(@Path("id") id: String, @Path("gid") gid: String, @Body body: Map<String, Any?>): Flowable<GuestWifi>

    @POST("networks/{id}/wifi/guest/{gid}/stop")
    fun stopGuestWifi(@Path("id") id: String, @Path("gid") gid: String): Flowable<GuestWifi>

    @GET("networks/{id}/members")
    fun getMembers(@Path("id") id: String): Flowable<List<Member>>

    @GET("networks/{id}/members/{mid}")
    fun getMember(@Path("id") id: String, @Path("mid") mid: String): Flowable<Member>

    @PUT("networks/{id}/members/{mid}/alias")
    fun changeMemberAlias(@Path("id") id: String, @Path("mid") mid: String, @Body body: Map<String, String>): Flowable<Member>

    // Body {"paused": true or false}; the same PUT both pauses and resumes one member.
    @PUT("networks/{id}/members/{mid}/pause")
    fun pauseMember(@Path("id") id: String, @Path("mid") mid: String, @Body body: Map<String, Boolean>): Flowable<Member>

    /** [action]: "pause" or "resume". */
    @POST("networks/{id}/children/{action}")
    fun changeChildren(@Path("id") id: String, @Path("action") action: String): Flowable<List<Member>>

    @GET("networks/{id}/access-policy")
    fun getAccessPolicy(@Path("id") id: String): Flowable<AccessPolicy>

    // Sends the whole AccessPolicy, mode and blocked_sites together.
    @PUT("networks/{id}/access-policy")
    fun changeAccessPolicy(@Path("id") id: String, @Body body: AccessPolicy): Flowable<AccessPolicy>

    @GET("networks/{id}/station-profiles")
    fun getStationProfiles(@Path("id") id: String): Flowable<List<StationProfile>>

    @GET("networks/{id}/station-profiles/{pid}")
    fun getStationProfile(@Path("id") id: String, @Path("pid") pid: String): Flowable<StationProfile>

    // The repository passes the body's own id as {pid}, so both always match.
    @PUT("networks/{id}/station-profiles/{pid}")
    fun changeStationProfile(@Path("id") id: String, @Path("pid") pid: String, @Body body: StationProfile): Flowable<StationProfile>
}
