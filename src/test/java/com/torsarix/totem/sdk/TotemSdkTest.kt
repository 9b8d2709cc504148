/*
 * Tests TotemSdk call by call against a TotemApiStandIn server built from the seed file. JUnit
 * makes a new instance for each test, so each test gets its own free port and server, started in
 * start and stopped in stop. The SDK is created lazily with a TotemConfiguration for that port, so
 * only the tests that use it build it. Tests log in, chain calls with blockingGet and check later
 * reads against earlier writes, while fails asserts that a Single ended with one error of the
 * wanted type.
 */
package com.torsarix.totem.sdk

import android.app.Application
import com.torsarix.totem.sdk.api.models.*
import com.torsarix.totem.sdk.utils.exceptions.*
import com.torsarix.totem.standin.TotemApiStandIn
import io.reactivex.Single
import java.io.*
import java.net.ServerSocket
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException

/** Expected values come from the stand-in's seed.json or earlier writes. */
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

    /**
     * Port 0 lets the system pick a free port; the socket is closed at once so the server can bind
     * that port.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * awaitDone waits up to ten seconds, and single() fails unless exactly one error arrived. The
     * reified type lets the is-check run at runtime, and the error's text becomes the assert
     * message.
     */
    private inline fun <reified E : Throwable> Single<*>.fails(): E =
            test().awaitDone(10, SECONDS).errors().single().also { assertTrue("$it", it is E) } as E

    /**
     * Returns what loginEmail emits, which the account test compares with the uuid from signUp.
     */
    private fun login(email: String = "ana@example.com", password: String = "ana-pass-1") = sdk.loginEmail(email, password).blockingGet()

    @Test
    fun configuration() {
        // With the package's manifest metadata cleared, a null secret must make create throw
        // IllegalStateException.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData?.clear()
        assertThrows(IllegalStateException::class.java) { TotemSdk.create(context, TotemConfiguration("http://localhost:$port/", "id", null)) }
        // A second free port has no server on it, so login must fail with an IOException rather
        // than an HTTP error.
        TotemSdk.create(context, TotemConfiguration("http://localhost:${freePort()}/", "id", "secret")).loginEmail("a@b.c", "x").fails<IOException>()
    }

    @Test
    fun account() = with(sdk) {
        assertEquals(signUp("Dora", "dora@example.com", "pw").blockingGet().uuid, login("dora@example.com", "pw"))
        assertTrue(isLoggedIn())
        // A new account owns no network, and the server answers 404 for a subscription with none.
        assertEquals(404, getSubscriber().fails<HttpException>().code())
        logout()
        assertFalse(isLoggedIn())
        // A wrong password, an existing email and an empty name each map to their own exception
        // type.
        loginEmail("ana@example.com", "wrong").fails<TotemInvalidCredentialsException>()
        signUp("Ana", "ana@example.com", "x").fails<TotemUserAlreadyExistsException>()
        signUp("", "eve@example.com", "x").fails<TotemInvalidArgumentsException>()
        assertEquals(login(), loginWithGoogle("google-ana").blockingGet())
        assertEquals(listOf("fcm-1"), registerPushNotification("fcm-1").blockingGet())
        assertTrue(unregisterPushNotifications().blockingGet().isEmpty())
    }

    @Test
    fun subscriptionAndClaim() = with(sdk) {
        login("cleo@example.com", "cleo-pass-3")
        val mac = "AA:BB:CC:00:00:03"
        // A wrong PIN fails as invalid arguments. The QR form carries the MAC and the PIN in one
        // string and must add the network.
        doClaimWithPin(mac, "0000").fails<TotemInvalidArgumentsException>()
        assertEquals(listOf(mac), doClaimWithQr("TOTEM;MAC:$mac;PIN:7719;").blockingGet().home_wifis)
        assertEquals(listOf(mac), getSubscriber().blockingGet().home_wifis)
        val tx = startOnboarding(mac).blockingGet().transaction_id
        // The server settles a running onboarding on its first read, so this read completes it and
        // adds its pending nodes to the topology.
        assertEquals("completed", getOnboardingStatus(mac, tx).blockingGet().status)
        assertEquals(listOf("cap", "extender"), getTopology(mac).blockingGet().nodes!!.map { it.role })
        val tx2 = startOnboarding(mac).blockingGet().transaction_id
        // Cancelled before its first read, the second onboarding must stay cancelled.
        cancelOnboarding(mac, tx2).blockingGet()
        assertEquals("cancelled", getOnboardingStatus(mac, tx2).blockingGet().status)
    }

    @Test
    fun wifi() = with(sdk) {
        login()
        assertEquals("Ruiz-Home", getMainWifi(home).blockingGet().ifaces!![0].ssid)
        val iface = IFace("5GHz", "Fast", "pass-123")
        changeMainWifi(home, listOf(iface)).blockingGet()
        // The changed 5GHz interface must be the second entry of the main Wi-Fi.
        assertEquals(iface, getMainWifi(home).blockingGet().ifaces!![1])
        // The server returns the guest Wi-Fi marked default, or else the first one; here that must
        // be g-2. Starting g-1 must then enable it with the given name, password and timeout.
        assertEquals("g-2", getDefaultGuestWifi(home).blockingGet().id)
        startGuestWifi(home, "g-1", "Visit", "pw", 60).blockingGet()
        assertEquals(GuestWifi("g-1", "Visit", "pw", true, 60), getGuestWifi(home, "g-1").blockingGet())
        assertEquals(getGuestWifis(home).blockingGet().first(), getFirstGuestWifi(home).blockingGet())
    }

    @Test
    fun membersAndProfiles() = with(sdk) {
        login()
        changeMemberAlias(home, "m-3", "TV").blockingGet()
        assertEquals("TV", getMemberDetail(home, "m-3").blockingGet().alias)
        sendStationProfileByDeviceId(home, StationProfile("m-4", true, "laptop", "registered")).blockingGet()
        assertTrue(getStationProfileByDeviceId(home, "m-4").blockingGet().parental_control)
        // Only members whose station profiles have parental control are paused: m-2 and m-4, since
        // m-4's profile was set just above. The four members therefore read false, true, false,
        // true.
        assertEquals(listOf("m-2", "m-4"), pauseAllChildrenDevices(home).blockingGet().map { it.id })
        assertEquals(listOf(false, true, false, true), getMembers(home).blockingGet().map { it.paused })
        assertFalse(resumeAllChildrenDevices(home).blockingGet().any { it.paused })
        assertTrue(pauseMemberConnection(home, "m-1", true).blockingGet().paused)
        val policy = AccessPolicy("whitelist", listOf("a.example"))
        changeAccessPolicy(home, policy).blockingGet()
        assertEquals(policy, getAccessPolicy(home).blockingGet())
    }

    @Test
    fun device() = with(sdk) {
        login()
        assertEquals(DeviceStatus(home, true, 2), getDeviceStatus(home).blockingGet())
        assertTrue(isTotemDeviceOnline(home).blockingGet())
        // The status carries 2 reboots before this call, so one reboot must return 3.
        assertEquals(3, rebootDevice(home).blockingGet().reboots)
        updateLedStatus(home, LedColor("green")).blockingGet()
        assertEquals("green", getLedStatus(home).blockingGet().color)
        assertEquals(listOf("speed_test"), getSoftwareFeature("TX-100", "3.1.0").blockingGet().features)
    }

    @Test
    fun speedTestAndDiagnostics() = with(sdk) {
        login()
        // The start calls return a map whose test_id then reads back both by id and in the
        // device's history.
        val testId = startSpeedTestOnCAP(home).blockingGet()["test_id"] as String
        assertEquals(94500L, getSpeedTestOnCAP(home, testId).blockingGet().download)
        assertEquals(listOf(testId), getHistoricalSpeedTestOnCAP(home).blockingGet().map { it.id })
        val re = "AA:BB:CC:00:10:01"
        val reTest = startSpeedTestOnRangeExtender(home, re).blockingGet()["test_id"] as String
        assertEquals(12400L, getSpeedtestOnRangeExtender(home, re, reTest).blockingGet().upload)
        assertEquals(1, getHistoricalSpeedTestOnRangeExtender(home, re).blockingGet().size)
        // DiagnosticOptions(true) asks for a speed test, so the diagnostic must carry the CAP's
        // download speed, with members grouped by fair and poor signal.
        val id = startDiagnosticsMeasure(home, DiagnosticOptions(true)).blockingGet().id
        with(getDiagnosticsById(home, id).blockingGet()) {
            assertEquals(listOf(94500L, 23L), listOf(speed_test_download, interference_5ghz.toLong()))
            assertEquals(listOf("m-2", "m-4") to listOf("m-3"), service_quality_fair_devices to service_quality_poor_devices)
        }
        // Diagnostics are listed newest start date first, so the new one comes before d-2 and d-1.
        assertEquals(listOf(id, "d-2", "d-1"), getDiagnostics(home).blockingGet().map { it.id })
    }
}
