/*
 * Plain Gson data classes for request and response bodies. Gson fills fields by reflection without
 * Kotlin's null checks, so a non-null field missing from a response can still hold null.
 */
package com.torsarix.totem.sdk.api.models

// Property names are the JSON names. Dates are ISO-8601 UTC strings, speeds kbit/s.

data class SignUp(val email: String, val name: String, val password: String)
data class GoogleSignUp(val google_token: String)
data class User(val uuid: String, val email: String?, val name: String?)
/**
 * Saved to settings on login; user_uuid is what login emits.
 */
data class Token(val access_token: String, val user_uuid: String)
data class Subscription(val home_wifis: List<String>?)
data class Topology(val nodes: List<TopologyNode>?)
data class TopologyNode(val id: String, val role: String?, val online: Boolean)
/**
 * transaction_id is the tx of the later onboarding calls.
 */
data class Onboarding(val transaction_id: String, val status: String?)
data class IFace(val band: String?, val ssid: String?, val password: String?)
data class MainWifi(val ifaces: List<IFace>?)
data class GuestWifi(val id: String, val ssid: String?, val password: String?, val enabled: Boolean, val timeout: Int?)
data class Member(val id: String, val mac: String?, val alias: String?, val type: String?, val online: Boolean, val paused: Boolean)
data class DeviceStatus(val id: String, val online: Boolean, val reboots: Int)
data class LedColor(val color: String?)
data class SoftwareFeature(val features: List<String>?)
data class SpeedMeasure(val id: String, val device_id: String?, val download: Long, val upload: Long, val date: String?)

/** interference_5ghz is a percentage (0-100); the device lists hold member ids. */
data class Diagnostic(
    val id: String,
    val start_date: String?,
    val end_date: String?,
    val speed_test_download: Long,
    val speed_test_upload: Long,
    val interference_5ghz: Int,
    val service_quality_fair_devices: List<String>?,
    val service_quality_poor_devices: List<String>?
)

data class DiagnosticId(val id: String)
/**
 * Set speed_test to true to have the diagnostic also run a speed test.
 */
data class DiagnosticOptions(val speed_test: Boolean)
data class AccessPolicy(val mode: String?, val blocked_sites: List<String>?)
/**
 * Members whose profile has parental_control set are the ones the children pause and resume calls
 * act on.
 */
data class StationProfile(val id: String, val parental_control: Boolean, val type: String?, val state: String?)
