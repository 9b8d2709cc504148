/*
 * Provides one entry point that settles the connection settings and then hands most public calls
 * to a lazily built repository. Construction completes the configuration first: a blank url,
 * clientId or clientSecret is filled from manifest meta-data, and a missing configuration is built
 * entirely from it. A required key that is absent throws IllegalStateException. The API manager,
 * settings manager and repository are created only on first use, so building the SDK opens no API
 * client. The repository joins a settings data source and an API data source, and nearly every
 * public method returns its result unchanged.
 */
package com.torsarix.totem.sdk

import android.content.Context

import com.torsarix.totem.sdk.api.data.datasources.TotemApiDataSource
import com.torsarix.totem.sdk.api.data.datasources.TotemSettingsDataSource
import com.torsarix.totem.sdk.api.data.repository.TotemRepository
import com.torsarix.totem.sdk.api.models.AccessPolicy
import com.torsarix.totem.sdk.api.models.DiagnosticOptions
import com.torsarix.totem.sdk.api.models.IFace
import com.torsarix.totem.sdk.api.models.LedColor
import com.torsarix.totem.sdk.api.models.StationProfile
import com.torsarix.totem.sdk.utils.extensions.getMetaData
import com.torsarix.totem.sdk.utils.extensions.toTotemResponse

class TotemSdk @JvmOverloads constructor(private val context: Context, private var configuration: TotemConfiguration? = null) {

    /**
     * The !! depends on the init block having already set configuration; because the lazy body
     * first runs on access, after construction, it never sees the caller's original null.
     */
    private val apiManager by lazy {
        val contextConfiguration = TotemContextConfiguration(context, configuration!!)
        ApiManager.getInstance(contextConfiguration)
    }

    /**
     * Needs only the context, so settings can be read without any API configuration.
     */
    private val settingsManager by lazy {
        SettingsManager(context)
    }

    /**
     * The first access to the repository also triggers creation of both managers above, in the
     * order the data sources are built.
     */
    private val totemRepository: TotemRepository by lazy {
        TotemRepository(TotemSettingsDataSource(settingsManager), TotemApiDataSource(apiManager))
    }

    /**
     * Changes are made to the caller's own TotemConfiguration object, not to a copy. For example,
     * url "" and clientId "abc" with clientSecret null keep "abc", while url comes from
     * totem_sdk_url and clientSecret from totem_client_secret.
     */
    init {
        configuration?.let {
            if (it.url.isNullOrEmpty()) {
                it.url = getUrl()
            }
            if (it.clientId.isNullOrEmpty()) {
                it.clientId = getClientId()
            }
            if (it.clientSecret.isNullOrEmpty()) {
                it.clientSecret = getClientSecret()
            }
        } ?: run {
            // With no configuration given, all three manifest keys must be present, or the first
            // missing one in url, clientId, clientSecret order throws.
            configuration = TotemConfiguration(getUrl(), getClientId(), getClientSecret())
        }
    }

    /**
     * Only a null meta-data result counts as missing; any other value, even an empty string, is
     * returned as the url.
     */
    private fun getUrl(): String {
        val totemUrlProperty = context.getMetaData("totem_sdk_url")
        return if (totemUrlProperty == null) {
            throw IllegalStateException("You should pass url TotemSDK with AndroidManifest.xml or TotemConfiguration object")
        } else {
            totemUrlProperty
        }
    }

    /**
     * Same rule as getUrl, applied to the totem_client_id key.
     */
    private fun getClientId(): String {
        val totemClientIdProperty = context.getMetaData("totem_client_id")
        return if (totemClientIdProperty == null) {
            throw IllegalStateException("You should pass clientId TotemSDK with AndroidManifest.xml or TotemConfiguration object")
        } else {
            totemClientIdProperty
        }
    }

    /**
     * Same rule as getUrl, applied to the totem_client_secret key.
     */
    private fun getClientSecret(): String {
        val totemClientSecretProperty = context.getMetaData("totem_client_secret")
        return if (totemClientSecretProperty == null) {
            throw IllegalStateException("You should pass clientSecret TotemSDK with AndroidManifest.xml or TotemConfiguration object")
        } else {
            totemClientSecretProperty
        }
    }

    /**
     * create does the same work as the constructor, including the manifest lookups that may throw.
     */
    companion object {
        /**
         * Method responsible for creating instance of TotemSdk
         */
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, configuration: TotemConfiguration? = null) = TotemSdk(context, configuration)
    }

    /**
     * Answered by the repository, which can draw on stored settings as well as the API.
     */
    fun isLoggedIn() = totemRepository.isLoggedIn()

    fun logout() = totemRepository.logout()

    fun loginEmail(email: String, password: String) = totemRepository.loginWithEmail(email, password)

    fun loginWithGoogle(googleToken: String) = totemRepository.loginWithGoogle(googleToken)

    fun signUp(name: String, email: String, password: String) = totemRepository.signUp(name, email, password)

    fun signUpWithGoogle(googleToken: String) = totemRepository.signUpWithGoogle(googleToken)

    fun getMainWifi(subscriptionId: String) = totemRepository.getMainWifi(subscriptionId)

    fun changeMainWifi(subscriptionId: String, mainWifiIFaces: List<IFace>) = totemRepository.changeMainWifi(subscriptionId, mainWifiIFaces)

    fun getSubscriber() = totemRepository.getSubscription()

    fun getTopology(homeWifiId: String) = totemRepository.getTopology(homeWifiId)

    fun doClaimWithPin(mac: String, pin: String) = totemRepository.doClaimManually(mac, pin)

    fun doClaimWithQr(qr: String) = totemRepository.doClaim(qr)

    fun startOnboarding(subscriptionId: String) = totemRepository.startOnboarding(subscriptionId)

    fun getOnboardingStatus(subscriptionId: String, transactionId: String) = totemRepository.getOnboardingStatus(subscriptionId, transactionId)

    fun cancelOnboarding(subscriptionId: String, transactionId: String) = totemRepository.cancelOnboarding(subscriptionId, transactionId)

    fun getDefaultGuestWifi(subscriptionId: String) = totemRepository.getDefaultGuestWifi(subscriptionId)

    fun getGuestWifis(subscriptionId: String) = totemRepository.getGuestWifis(subscriptionId)

    /**
     * The repository list is converted to a Flowable and cut down to its first element. An empty
     * list makes first() throw NoSuchElementException inside map, so the stream ends in an error,
     * which toTotemResponse then wraps.
     */
    fun getFirstGuestWifi(subscriptionId: String) = totemRepository.getGuestWifis(subscriptionId)
            .toFlowable()
            .map { it.first() }
            .toTotemResponse()

    fun getGuestWifi(subscriptionId: String, guestwifiId: String) = totemRepository.getGuestWifi(subscriptionId, guestwifiId)

    /**
     * A null password or timeout is passed through as-is, leaving its handling to the repository.
     */
    fun startGuestWifi(subscriptionId: String, guestwifiId: String, ssid: String, password: String?, timeout: Int?) =
            totemRepository.startGuestWifi(subscriptionId, guestwifiId, ssid, password, timeout)

    fun stopGuestWifi(subscriptionId: String, guestwifiId: String) = totemRepository.stopGuestWifi(subscriptionId, guestwifiId)

    fun getMembers(subscriptionId: String) = totemRepository.getMembers(subscriptionId)

    fun getMemberDetail(subscriptionId: String, memberId: String) = totemRepository.getMemberDetail(subscriptionId, memberId)

    fun changeMemberAlias(subscriptionId: String, memberId: String, newAlias: String) = totemRepository.changeMemberAlias(subscriptionId, memberId, newAlias)

    /**
     * One flag serves both directions: true pauses the member's connection and false resumes it.
     */
    fun pauseMemberConnection(subscriptionId: String, memberId: String, paused: Boolean) =
            totemRepository.pauseMemberConnection(subscriptionId, memberId, paused)

    fun isTotemDeviceOnline(memberId: String) = totemRepository.isTotemDeviceOnline(memberId)

    fun getDeviceStatus(memberId: String) = totemRepository.getDeviceStatus(memberId)

    fun startSpeedTestOnCAP(subscriptionId: String) = totemRepository.startSpeedTestOnCAP(subscriptionId)

    /**
     * Unlike the CAP test, this variant also needs the deviceId of the range extender.
     */
    fun startSpeedTestOnRangeExtender(subscriptionId: String, deviceId: String) =
            totemRepository.startSpeedTestOnRangeExtender(subscriptionId, deviceId)

    fun getHistoricalSpeedTestOnCAP(subscriptionId: String) = totemRepository.getHistoricalSpeedTestOnCAP(subscriptionId)

    fun getSpeedTestOnCAP(subscriptionId: String, testId: String) = totemRepository.getSpeedTestOnCAP(subscriptionId, testId)

    fun getHistoricalSpeedTestOnRangeExtender(subscriptionId: String, deviceId: String) =
            totemRepository.getHistoricalSpeedTestOnRangeExtender(subscriptionId, deviceId)

    fun getSpeedtestOnRangeExtender(subscriptionId: String, deviceId: String, testId: String) =
            totemRepository.getSpeedtestOnRangeExtender(subscriptionId, deviceId, testId)

    fun registerPushNotification(fcmToken: String) = totemRepository.registerPushToken(fcmToken)

    /**
     * Takes no token, unlike registration, so it is not tied to a single FCM token.
     */
    fun unregisterPushNotifications() = totemRepository.unregisterPushTokens()

    fun startDiagnosticsMeasure(totemId: String, diagnosticOptions: DiagnosticOptions) =
            totemRepository.startDiagnosticsMeasure(totemId, diagnosticOptions)

    fun getDiagnostics(totemId: String) = totemRepository.getDiagnostics(totemId)

    fun getDiagnosticsById(totemId: String, diagnosticId: String) = totemRepository.getDiagnosticsById(totemId, diagnosticId)

    fun getAccessPolicy(totemId: String) = totemRepository.getAccessPolicy(totemId)

    fun changeAccessPolicy(totemId: String, accessPolicy: AccessPolicy) = totemRepository.changeAccessPolicy(totemId, accessPolicy)

    fun getStationProfiles(totemId: String) = totemRepository.getStationProfiles(totemId)

    fun getStationProfileByDeviceId(totemId: String, profileId: String) =
            totemRepository.getStationProfileByDeviceId(totemId, profileId)

    fun sendStationProfileByDeviceId(totemId: String, stationProfile: StationProfile) =
            totemRepository.sendStationProfileByDeviceId(totemId, stationProfile)

    fun getLedStatus(totemId: String) = totemRepository.getLedStatus(totemId)

    /**
     * The new LED state is given as a LedColor value.
     */
    fun updateLedStatus(totemId: String, ledColor: LedColor) = totemRepository.updateLedStatus(totemId, ledColor)

    fun pauseAllChildrenDevices(totemId: String) = totemRepository.pauseAllChildrenDevices(totemId)

    fun resumeAllChildrenDevices(totemId: String) = totemRepository.resumeAllChildrenDevices(totemId)

    /**
     * Sends a reboot request for the device identified by totemId through the repository.
     */
    fun rebootDevice(totemId: String) = totemRepository.rebootDevice(totemId)

    /**
     * Keyed by hardware and software identifiers rather than a subscription or totem id.
     */
    fun getSoftwareFeature(hardwareIdentifier: String, softwareIdentifier: String) =
            totemRepository.getSoftwareFeature(hardwareIdentifier, softwareIdentifier)
}
