/*
 * Loads the diagnostics of the stored MAC in the background, converts them to DiagnosticEntity and
 * shows them in a list. SettingsManager is passed on to the adapter. A failure shows a snackbar
 * with the generic error text.
 */
package com.torsarix.homewifi.ui.diagnostics

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.DiagnosticEntity
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SnackbarUtils

import kotlinx.android.synthetic.main.activity_diagnosis_history.*

/** The diagnostics of the stored home network, newest first. */
class DiagnosisHistoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnosis_history)
        setupToolbar(true)
        setTitle(R.string.menu_diagnosis_history)
        diagnosisHistoryList.layoutManager = LinearLayoutManager(this)
        val component = (application as HomeWiFiApp).component
        val settingsManager = component.settingsManager()
        // endDate is compared as text, so the order follows time only while all dates share one
        // format. A missing end date, stored as "", sorts last.
        val diagnostics = component.totemSdk().getDiagnostics(settingsManager.getMac())
                .map { list -> list.map(::DiagnosticEntity).sortedByDescending { it.endDate } }
        // The adapter is set only on success. On failure the list stays without one.
        load(diagnostics, { diagnosisHistoryList.adapter = DiagnosisHistoryAdapter(it, settingsManager) },
                { SnackbarUtils.errorSnackbar(this, R.string.auth_login_generic_error) })
    }
}
