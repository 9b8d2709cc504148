/*
 * Turns the Totem API's Flowable calls into Singles and keeps the login session in settings. Each
 * network method builds its request body as a map or model, calls TotemApiDataSource and passes
 * the result through toTotemResponse, which turns HTTP 400, 401 and 409 into Totem exceptions.
 * Login is the one call with a side effect: a successful token is saved before its user UUID is
 * emitted, and isLoggedIn then reads that saved token.
 */
package com.torsarix.totem.sdk.api.data.repository

import com.torsarix.totem.sdk.api.data.datasources.TotemApiDataSource
import com.torsarix.totem.sdk.api.data.datasources.TotemSettingsDataSource
import com.torsarix.totem.sdk.api.models.*
import com.torsarix.totem.sdk.utils.extensions.toTotemResponse

/** Network calls answer a Single (see toTotemResponse). A network [id] is its Totem's MAC. */
class TotemRepository(private val settings: TotemSettingsDataSource, private val api: TotemApiDataSource) {

    /**
     * True from a successful login until logout; it only checks that a token is stored, not that
     * the server still accepts it.
     */
    fun isLoggedIn() = settings.accessToken != null

    /**
     * Clears token and UUID, so later requests go out without an Authorization header.
     */
    fun logout() = settings.clearSession()

    /** Stores the session; emits the user's UUID. */
    fun loginWithEmail(email: String, password: String) =
            login(mapOf("grant_type" to "password", "username" to email, "password" to password))

    fun loginWithGoogle(googleToken: String) = login(mapOf("grant_type" to "google", "google_token" to googleToken))

    /**
     * doOnSuccess stores the token before subscribers get the UUID; a refused grant, such as HTTP
     * 401 arriving as TotemInvalidCredentialsException, saves nothing.
     */
    private fun login(grant: Map<String, String>) =
            api.getToken(grant).toTotemResponse().doOnSuccess(settings::saveSession).map { it.user_uuid }

    /**
     * Creates the account only and stores no token; an existing email arrives as
     * TotemUserAlreadyExistsException from HTTP 409.
     */
    fun signUp(name: String, email: String, password: String) = api.signUp(SignUp(email, name, password)).toTotemResponse()

    fun signUpWithGoogle(googleToken: String) = api.signUpWithGoogle(GoogleSignUp(googleToken)).toTotemResponse()

    fun getSubscription() = api.getSubscription().toTotemResponse()

    /**
     * Sends the MAC and PIN as the claim body; the emitted Subscription lists the account's home
     * networks.
     */
    fun doClaimManually(mac: String, pin: String) = api.claim(mapOf("mac" to mac, "pin" to pin)).toTotemResponse()

    /** [qr] is the Totem label's text, "TOTEM;MAC:<mac>;PIN:<pin>;". */
    fun doClaim(qr: String) = api.claim(mapOf("qr" to qr)).toTotemResponse()

    fun getTopology(id: String) = api.getTopology(id).toTotemResponse()

    fun startOnboarding(id: String) = api.startOnboarding(id).toTotemResponse()

    /**
     * [tx] is the transaction_id from the Onboarding that startOnboarding emits.
     */
    fun getOnboardingStatus(id: String, tx: String) = api.getOnboarding(id, tx).toTotemResponse()

    fun cancelOnboarding(id: String, tx: String) = api.cancelOnboarding(id, tx).toTotemResponse()

    fun getMainWifi(id: String) = api.getMainWifi(id).toTotemResponse()

    fun changeMainWifi(id: String, ifaces: List<IFace>) = api.changeMainWifi(id, ifaces).toTotemResponse()

    fun getDefaultGuestWifi(id: String) = api.getDefaultGuestWifi(id).toTotemResponse()

    fun getGuestWifis(id: String) = api.getGuestWifis(id).toTotemResponse()

    fun getGuestWifi(id: String, guestId: String) = api.getGuestWifi(id, guestId).toTotemResponse()

    /**
     * Gson's default settings skip null map values, so a null password or timeout leaves that key
     * out of the body.
     */
    fun startGuestWifi(id: String, guestId: String, ssid: String, password: String?, timeout: Int?) =
            api.startGuestWifi(id, guestId, mapOf("ssid" to ssid, "password" to password, "timeout" to timeout)).toTotemResponse()

    fun stopGuestWifi(id: String, guestId: String) = api.stopGuestWifi(id, guestId).toTotemResponse()

    fun getMembers(id: String) = api.getMembers(id).toTotemResponse()

    fun getMemberDetail(id: String, memberId: String) = api.getMember(id, memberId).toTotemResponse()

    fun changeMemberAlias(id: String, memberId: String, alias: String) = api.changeMemberAlias(id, memberId, mapOf("alias" to alias)).toTotemResponse()

    /**
     * One endpoint for both directions: the flag in the body sets the member's paused state.
     */
    fun pauseMemberConnection(id: String, memberId: String, paused: Boolean) = api.pauseMember(id, memberId, mapOf("paused" to paused)).toTotemResponse()

    /** Both answer the members whose station profile has parental control. */
    fun pauseAllChildrenDevices(id: String) = api.changeChildren(id, "pause").toTotemResponse()

    /**
     * Same endpoint as pausing, with resume as the action path segment.
     */
    fun resumeAllChildrenDevices(id: String) = api.changeChildren(id, "resume").toTotemResponse()

    fun getAccessPolicy(id: String) = api.getAccessPolicy(id).toTotemResponse()

    fun changeAccessPolicy(id: String, accessPolicy: AccessPolicy) = api.changeAccessPolicy(id, accessPolicy).toTotemResponse()

    fun getStationProfiles(id: String) = api.getStationProfiles(id).toTotemResponse()

    fun getStationProfileByDeviceId(id: String, profileId: String) = api.getStationProfile(id, profileId).toTotemResponse()

    /**
     * The profile's own id picks the URL path, and the whole profile is sent as the body.
     */
    fun sendStationProfileByDeviceId(id: String, profile: StationProfile) = api.changeStationProfile(id, profile.id, profile).toTotemResponse()

    fun getDeviceStatus(id: String) = api.getStatus(id).toTotemResponse()

    /**
     * Emits just the online flag; errors pass as they do for getDeviceStatus.
     */
    fun isTotemDeviceOnline(id: String) = getDeviceStatus(id).map { it.online }

    fun getLedStatus(id: String) = api.getLed(id).toTotemResponse()

    fun updateLedStatus(id: String, ledColor: LedColor) = api.changeLed(id, ledColor).toTotemResponse()

    fun rebootDevice(id: String) = api.reboot(id).toTotemResponse()

    fun getSoftwareFeature(hardware: String, software: String) = api.getSoftwareFeature(hardware, software).toTotemResponse()

    /** Emits {"test_id": id}. The CAP's device id is the network id. */
    fun startSpeedTestOnCAP(id: String) = startSpeedTestOnRangeExtender(id, id)

    /**
     * Body {"type": "speedtest"}; [deviceId] picks which node on network [id] runs the test.
     */
    fun startSpeedTestOnRangeExtender(id: String, deviceId: String) = api.testSpeedMeasures(id, deviceId, mapOf("type" to "speedtest")).toTotemResponse()

    fun getHistoricalSpeedTestOnCAP(id: String) = getHistoricalSpeedTestOnRangeExtender(id, id)

    fun getSpeedTestOnCAP(id: String, testId: String) = getSpeedtestOnRangeExtender(id, id, testId)

    fun getHistoricalSpeedTestOnRangeExtender(id: String, deviceId: String) = api.getSpeedMeasures(id, deviceId).toTotemResponse()

    /**
     * [testId] comes from the id the start call emits.
     */
    fun getSpeedtestOnRangeExtender(id: String, deviceId: String, testId: String) = api.getSpeedMeasureByTestId(id, deviceId, testId).toTotemResponse()

    /** Both emit the account's push tokens after the call. */
    fun registerPushToken(token: String) = api.registerPushToken(mapOf("token" to token)).toTotemResponse()

    /**
     * Sends no token: the DELETE has no body or parameter.
     */
    fun unregisterPushTokens() = api.unregisterPushTokens().toTotemResponse()

    /**
     * The emitted id feeds getDiagnosticsById, as the diagnosis history test does.
     */
    fun startDiagnosticsMeasure(id: String, options: DiagnosticOptions) = api.startDiagnosticsMeasure(id, options).toTotemResponse()

    fun getDiagnostics(id: String) = api.getDiagnostics(id).toTotemResponse()

    fun getDiagnosticsById(id: String, diagnosticId: String) = api.getDiagnosticsById(id, diagnosticId).toTotemResponse()
}
