/*
 * Declares Retrofit HTTP endpoints for network speed tests and diagnostics, each returning an
 * RxJava Flowable that runs the request when subscribed. Speed-test paths are keyed by
 * subscription and device ids, and diagnostic paths by a home Wi-Fi id. Posting diagnostic options
 * yields a DiagnosticId, while the GET methods read stored results.
 */
package com.torsarix.totem.sdk.api.services

import com.torsarix.totem.sdk.api.models.Diagnostic
import com.torsarix.totem.sdk.api.models.DiagnosticId
import com.torsarix.totem.sdk.api.models.DiagnosticOptions
import com.torsarix.totem.sdk.api.models.SpeedMeasure
import io.reactivex.Flowable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Stops Kotlin from emitting wildcard generics such as Map<String, ? extends Object> in Java
 * signatures, which Retrofit rejects for parameter types.
 */
@JvmSuppressWildcards
interface MeasuresService {

    @GET("measures/networks/{subscriptionId}/devices/{deviceId}/test")
    fun getSpeedMeasures(
        @Path("subscriptionId") subscriptionId: String,
        @Path("deviceId") deviceId: String
    ): Flowable<List<SpeedMeasure>>


    /**
     * Retrofit URL-encodes each Path value before substituting it into the template.
     */
    @GET("measures/networks/{subscriptionId}/devices/{deviceId}/test/{testId}")
    fun getSpeedMeasureByTestId(
        @Path("subscriptionId") subscriptionId: String,
        @Path("deviceId") deviceId: String,
        @Path("testId") testId: String
    ): Flowable<SpeedMeasure>

    @GET("measures/networks/{homeWifiId}/diagnostics")
    fun getDiagnostics(
        @Path("homeWifiId") homeWifiId: String
    ): Flowable<List<Diagnostic>>


    @GET("measures/networks/{homeWifiId}/diagnostics/{diagnosticId}")
    fun getDiagnosticsById(
        @Path("homeWifiId") homeWifiId: String,
        @Path("diagnosticId") diagnosticId: String
    ): Flowable<Diagnostic>

    /**
     * Same path as getDiagnostics, but POST; the converter set on the Retrofit instance serializes
     * the body.
     */
    @POST("measures/networks/{homeWifiId}/diagnostics")
    fun startDiagnosticsMeasure(
        @Path("homeWifiId") homeWifiId: String,
        @Body body: DiagnosticOptions
    ): Flowable<DiagnosticId>


    /**
     * Body and response are untyped maps, so their keys and value types go unchecked at compile
     * time.
     */
    @POST("measures/networks/{subscriptionId}/devices/{deviceId}/test")
    fun testSpeedMeasures(
        @Path("subscriptionId") subscriptionId: String,
        @Path("deviceId") deviceId: String,
        @Body body: Map<String, Any>
    ): Flowable<Map<String, Any>>
}
