package com.torsarix.totem.sdk

import android.app.Application
import com.torsarix.totem.sdk.api.models.*
import com.torsarix.totem.sdk.utils.exceptions.*
import com.torsarix.totem.standin.TotemApiStandIn
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException

/** Runs the SDK against the in-process stand-in, under a plain Application. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TotemSdkTest {

    private val context get() = RuntimeEnvironment.getApplication()
    private val port = freePort()
    private val server = TotemApiStandIn(File("stubs/totem-api/seed.json"))
    private val sdk by lazy { TotemSdk.create(context, TotemConfiguration("http://localhost:$port/", "id", "secret")) }
    private val home = "AA:BB:CC:00:00:01"

    @Before
    fun start() {
        server.start(port)
    }

    @After
    fun stop() = server.stop()

    private fun freePort() = ServerSocket(0).use { it.localPort }

    private fun Single<*>.error() = test().awaitDone(10, TimeUnit.SECONDS).errors().single()

    private fun login(email: String = "ana@example.com", password: String = "ana-pass-1") = sdk.loginEmail(email, password).blockingGet()

    @Test
    fun configuration() {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData?.clear()
        assertThrows(IllegalStateException::class.java) { TotemSdk.create(context, TotemConfiguration("http://localhost:$port/", "id", null)) }
        val closed = TotemSdk.create(context, TotemConfiguration("http://localhost:${freePort()}/", "id", "secret"))
        assertTrue(closed.loginEmail("ana@example.com", "ana-pass-1").error() is IOException)
    }

    @Test
    fun account() {
        val user = sdk.signUp("Dora Lind", "dora@example.com", "dora-pass").blockingGet()
        assertEquals("Dora Lind", user.name)
        assertFalse(sdk.isLoggedIn())
        assertEquals(user.uuid, login("dora@example.com", "dora-pass"))
        assertTrue(sdk.isLoggedIn())
        assertEquals(404, (sdk.getSubscriber().error() as HttpException).code())
        sdk.logout()
        assertFalse(sdk.isLoggedIn())
        assertTrue(sdk.loginEmail("ana@example.com", "wrong").error() is TotemInvalidCredentialsException)
        assertTrue(sdk.signUp("Ana", "ana@example.com", "x").error() is TotemUserAlreadyExistsException)
        assertTrue(sdk.signUp("", "eve@example.com", "x").error() is TotemInvalidArgumentsException)
        assertEquals("5f0c8a2e-3b1d-4c6a-9e71-0a2b3c4d5e01", sdk.loginWithGoogle("google-ana").blockingGet())
        assertEquals(listOf("fcm-1"), sdk.registerPushNotification("fcm-1").blockingGet())
        assertEquals(emptyList<String>(), sdk.unregisterPushNotifications().blockingGet())
    }

    @Test
    fun subscriptionAndClaim() {
        login("cleo@example.com", "cleo-pass-3")
        assertTrue(sdk.doClaimWithQr("TOTEM;MAC:AA:BB:CC:00:00:03;PIN:0000;").error() is TotemInvalidArgumentsException)
        assertTrue(sdk.doClaimWithPin(home, "4821").error() is TotemInvalidArgumentsException)
        val mac = "AA:BB:CC:00:00:03"
        assertEquals(listOf(mac), sdk.doClaimWithQr("TOTEM;MAC:$mac;PIN:7719;").blockingGet().home_wifis)
        assertEquals(listOf(mac), sdk.getSubscriber().blockingGet().home_wifis)
        val tx = sdk.startOnboarding(mac).blockingGet().transaction_id
        assertEquals("completed", sdk.getOnboardingStatus(mac, tx).blockingGet().status)
        assertEquals(2, sdk.getTopology(mac).blockingGet().nodes!!.size)
        val cancelled = sdk.startOnboarding(mac).blockingGet().transaction_id
        assertEquals("cancelled", sdk.cancelOnboarding(mac, cancelled).blockingGet().status)
        assertEquals("cancelled", sdk.getOnboardingStatus(mac, cancelled).blockingGet().status)
    }

    @Test
    fun wifi() {
        login()
        assertEquals("Ruiz-Home", sdk.getMainWifi(home).blockingGet().ifaces!![0].ssid)
        sdk.changeMainWifi(home, listOf(IFace("5GHz", "Ruiz-Fast", "new-pass-123"))).blockingGet()
        assertEquals(IFace("5GHz", "Ruiz-Fast", "new-pass-123"), sdk.getMainWifi(home).blockingGet().ifaces!![1])
        assertEquals("g-2", sdk.getDefaultGuestWifi(home).blockingGet().id)
        sdk.startGuestWifi(home, "g-1", "Visitors", "hello-123", 60).blockingGet()
        assertEquals(GuestWifi("g-1", "Visitors", "hello-123", true, 60), sdk.getGuestWifi(home, "g-1").blockingGet())
        assertEquals(sdk.getGuestWifis(home).blockingGet().first(), sdk.getFirstGuestWifi(home).blockingGet())
        assertFalse(sdk.stopGuestWifi(home, "g-1").blockingGet().enabled)
        assertEquals(404, (sdk.getMainWifi("AA:BB:CC:00:00:02").error() as HttpException).code())
    }

    @Test
    fun membersAndProfiles() {
        login()
        sdk.changeMemberAlias(home, "m-3", "Kitchen TV").blockingGet()
        assertEquals("Kitchen TV", sdk.getMemberDetail(home, "m-3").blockingGet().alias)
        sdk.sendStationProfileByDeviceId(home, StationProfile("m-4", true, "laptop", "registered")).blockingGet()
        assertTrue(sdk.getStationProfileByDeviceId(home, "m-4").blockingGet().parental_control)
        assertEquals(listOf("m-2", "m-4"), sdk.pauseAllChildrenDevices(home).blockingGet().map { it.id })
        assertEquals(listOf(false, true, false, true), sdk.getMembers(home).blockingGet().map { it.paused })
        assertFalse(sdk.resumeAllChildrenDevices(home).blockingGet().any { it.paused })
        assertTrue(sdk.pauseMemberConnection(home, "m-1", true).blockingGet().paused)
        sdk.changeAccessPolicy(home, AccessPolicy("whitelist", listOf("school.example"))).blockingGet()
        assertEquals(AccessPolicy("whitelist", listOf("school.example")), sdk.getAccessPolicy(home).blockingGet())
    }

    @Test
    fun device() {
        login()
        assertEquals(DeviceStatus(home, true, 2), sdk.getDeviceStatus(home).blockingGet())
        assertTrue(sdk.isTotemDeviceOnline(home).blockingGet())
        assertEquals(3, sdk.rebootDevice(home).blockingGet().reboots)
        assertEquals("blue", sdk.getLedStatus(home).blockingGet().color)
        sdk.updateLedStatus(home, LedColor("green")).blockingGet()
        assertEquals("green", sdk.getLedStatus(home).blockingGet().color)
        assertEquals(listOf("speed_test", "guest_wifi"), sdk.getSoftwareFeature("TX-100", "3.1.0").blockingGet().features)
    }

    @Test
    fun speedTestAndDiagnostics() {
        login()
        val testId = sdk.startSpeedTestOnCAP(home).blockingGet()["test_id"] as String
        assertEquals(94500L, sdk.getSpeedTestOnCAP(home, testId).blockingGet().download)
        assertEquals(listOf("st-1", testId), sdk.getHistoricalSpeedTestOnCAP(home).blockingGet().map { it.id })
        val extender = "AA:BB:CC:00:10:01"
        val extenderTest = sdk.startSpeedTestOnRangeExtender(home, extender).blockingGet()["test_id"] as String
        assertEquals(12400L, sdk.getSpeedtestOnRangeExtender(home, extender, extenderTest).blockingGet().upload)
        assertEquals(1, sdk.getHistoricalSpeedTestOnRangeExtender(home, extender).blockingGet().size)
        val id = sdk.startDiagnosticsMeasure(home, DiagnosticOptions(true)).blockingGet().id
        val diagnostic = sdk.getDiagnosticsById(home, id).blockingGet()
        assertEquals(listOf(94500L, 23L), listOf(diagnostic.speed_test_download, diagnostic.interference_5ghz.toLong()))
        assertEquals(listOf("m-2", "m-4") to listOf("m-3"), diagnostic.service_quality_fair_devices to diagnostic.service_quality_poor_devices)
        assertEquals(listOf(id, "d-2", "d-1"), sdk.getDiagnostics(home).blockingGet().map { it.id })
    }
}
