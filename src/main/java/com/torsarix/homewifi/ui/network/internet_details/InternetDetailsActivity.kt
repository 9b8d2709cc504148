package com.torsarix.homewifi.ui.network.internet_details

import android.os.Bundle

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SnackbarUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_internet_details.*

/** The access policy of the stored home network. */
class InternetDetailsActivity : BaseActivity() {

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_internet_details)
        setupToolbar(true)
        setTitle(R.string.menu_internet_details)
        val component = (application as HomeWiFiApp).component
        component.totemSdk().getAccessPolicy(component.settingsManager().getMac())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = {
                    internetDetailsPolicy.text = getString(R.string.internet_details_policy, it.mode,
                            it.blocked_sites.orEmpty().joinToString("\n"))
                }, onError = { SnackbarUtils.errorSnackbar(this, R.string.auth_login_generic_error) })
                .addTo(disposable)
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }
}
