package com.torsarix.homewifi.ui.diagnostics

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.DiagnosticEntity
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SnackbarUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_diagnosis_history.*

/** The diagnostics of the stored home network, newest first. */
class DiagnosisHistoryActivity : BaseActivity() {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnosis_history)
        setupToolbar(true)
        setTitle(R.string.menu_diagnosis_history)
        diagnosisHistoryList.layoutManager = LinearLayoutManager(this)
        val component = (application as HomeWiFiApp).component
        val settingsManager = component.settingsManager()
        component.totemSdk().getDiagnostics(settingsManager.getMac())
                .map { diagnostics -> diagnostics.map(::DiagnosticEntity).sortedByDescending { it.endDate } }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { diagnosisHistoryList.adapter = DiagnosisHistoryAdapter(it, settingsManager) },
                        onError = { SnackbarUtils.errorSnackbar(this, R.string.auth_login_generic_error) })
                .addTo(disposable)
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }
}
