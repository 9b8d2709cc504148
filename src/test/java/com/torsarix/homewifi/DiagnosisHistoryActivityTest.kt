/*
 * Checks the diagnosis history rows against the test API. A freshly run diagnostic shows first
 * with its time only, older ones show day and time, and the unstable-speed setting turns the
 * download column into a stability message.
 */
package com.torsarix.homewifi

import com.torsarix.homewifi.ui.diagnostics.DiagnosisHistoryActivity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.formatDate
import com.torsarix.totem.sdk.api.models.DiagnosticOptions

import kotlinx.android.synthetic.main.activity_diagnosis_history.*

import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DiagnosisHistoryActivityTest {

    @get:Rule
    val api = TotemApiRule()

    // Opens a fresh screen on each call, so settings changed in between are read again; waits for
    // three rows.
    private fun rows() = Robolectric.buildActivity(DiagnosisHistoryActivity::class.java).setup().get().run {
        waitUntil { diagnosisHistoryList.childCount == 3 }
        (0 until 3).map { diagnosisHistoryList.getChildAt(it).visibleTexts() }
    }

    @Test
    fun rowsShowTheirDiagnosticNewestFirst() {
        val sdk = signIn()
        // Runs a new diagnostic and reads it back, so today's row has a known end date.
        val today = sdk.getDiagnosticsById("AA:BB:CC:00:00:01",
                sdk.startDiagnosticsMeasure("AA:BB:CC:00:00:01", DiagnosticOptions(true)).blockingGet().id).blockingGet()
        // Today's row shows its time only; older rows show day, month and time, upper-cased.
        assertEquals(listOf(
                listOf(today.end_date!!.formatDate("HH:mm"), "94.5 Mbps", "18.2 Mbps", "Poor coverage: 1 devices", "Low 5 GHz interference (23%)"),
                listOf("2026-12-16T19:31:10Z".formatDate("dd MMM\nHH:mm").toUpperCase(), "93.0 Mbps", "18.0 Mbps",
                        "Poor coverage: 1 devices", "Low 5 GHz interference (25%)"),
                listOf("2026-12-10T08:01:30Z".formatDate("dd MMM\nHH:mm").toUpperCase(), "88.0 Mbps", "17.0 Mbps",
                        "Poor coverage: 2 devices", "Medium 5 GHz interference (31%)")), rows())

        // With a 90.0 limit, the 88.0 Mbps row turns unstable while the 93.0 and 94.5 rows stay
        // stable.
        SettingsManager(sdk.let { org.robolectric.RuntimeEnvironment.getApplication() }).apply {
            unstableSpeedTest = true
            unstableDownloadSpeedTestLimit = 90.0
        }
        assertEquals(listOf("Your Internet speed is stable", "Your Internet speed is stable", "Your Internet speed is unstable"),
                rows().map { it[1] })
    }
}
