/*
 * Retrofit calls for one Totem: status, LED colour, reboot, and the feature list of a hardware and
 * software pair.
 */
package com.torsarix.totem.sdk.api.services

import com.torsarix.totem.sdk.api.models.*
import io.reactivex.Flowable
import retrofit2.http.*

/** Calls on a Totem device; {id} is its MAC. */
interface DeviceService {

    @GET("devices/{id}/status")
    fun getStatus(@Path("id") id: String): Flowable<DeviceStatus>

    @GET("devices/{id}/led")
    fun getLed(@Path("id") id: String): Flowable<LedColor>

    @PUT("devices/{id}/led")
    fun changeLed(@Path("id") id: String, @Body body: LedColor): Flowable<LedColor>

    @POST("devices/{id}/reboot")
    fun reboot(@Path("id") id: String): Flowable<DeviceStatus>

    // Not under devices/: keyed by hardware and software names, not by MAC.
    @GET("software/{hw}/{sw}/features")
    fun getSoftwareFeature(@Path("hw") hardware: String, @Path("sw") software: String): Flowable<SoftwareFeature>
}
