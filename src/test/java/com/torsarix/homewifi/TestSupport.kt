package com.torsarix.homewifi

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk
import com.torsarix.totem.sdk.utils.extensions.getMetaData
import com.torsarix.totem.standin.TotemApiStandIn

import java.io.File
import java.net.URI

import org.junit.rules.ExternalResource
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** The Totem API stand-in, seeded from stubs/totem-api/seed.json, where the manifest points the app. */
class TotemApiRule : ExternalResource() {

    private lateinit var api: TotemApiStandIn

    override fun before() {
        val url = RuntimeEnvironment.getApplication().getMetaData("totem_sdk_url")!!
        api = TotemApiStandIn(File("stubs/totem-api/seed.json")).start(URI(url).port)
    }

    public override fun after() {
        api.stop()
    }
}

/** Runs the main looper until condition holds, while the app's background calls go on. */
fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    throw AssertionError("condition not met in time")
}

/** The text (or else the hint) of every shown TextView under this view, in layout order. */
fun View.visibleTexts(): List<String> = when {
    !isShown -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).visibleTexts() }
    this is TextView -> listOfNotNull(text.ifEmpty { hint }?.toString()?.ifEmpty { null })
    else -> emptyList()
}

/** Signs an account of the seed in as the app would: Ana's home network is AA:BB:CC:00:00:01. */
fun signIn(email: String = "ana@example.com", password: String = "ana-pass-1", mac: String = "AA:BB:CC:00:00:01"): TotemSdk {
    val app = RuntimeEnvironment.getApplication()
    val sdk = TotemSdk.create(app)
    sdk.loginEmail(email, password).blockingGet()
    SettingsManager(app).apply {
        setMac(mac)
        isTotemOnline = true
    }
    return sdk
}
