/*
 * Base page for sharing one Wi-Fi network. Subclasses supply readNetwork and the message shown
 * when the network is absent. The base runs the read on an io thread and shows the name and
 * password on the main thread. It also wires the button to open ShareWifiDialog. On failure it
 * puts a message in place of the name and hides the rest. Calls are cleared with the view.
 */
package com.torsarix.homewifi.ui.share_wifi

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torsarix.homewifi.R
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.gone
import com.torsarix.totem.sdk.TotemSdk

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_share_wifi_network.*

/**
 * One page of the Share Wi-Fi screen: a network's name and password, read for the stored MAC, and
 * a button that opens ShareWifiDialog with them.
 */
abstract class ShareWifiNetworkFragment : Fragment() {

    /** Shown when the home network has no such Wi-Fi. */
    abstract val emptyMessage: Int

    // Filled in onActivityCreated and cleared in onDestroyView. Because it is cleared rather than
    // disposed, it can accept new calls when the view is created again.
    private val disposable = CompositeDisposable()

    /** The network's name and password. */
    abstract fun readNetwork(totemSdk: TotemSdk, mac: String): Single<Pair<String, String>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_share_wifi_network, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Called after the activity is attached, so activity is set at this point.
        val component = (activity!!.application as HomeWiFiApp).component
        // The MAC is read once per view creation and passed to the SDK even when it is empty. A
        // NoSuchElementException is shown as emptyMessage; any other failure shows the generic
        // error text.
        readNetwork(component.totemSdk(), component.settingsManager().getMac())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { (ssid, password) ->
                    shareWifiName.text = ssid
                    shareWifiPassword.text = password
                    shareWifiButton.setOnClickListener { ShareWifiDialog(activity!!, ssid, password).show() }
                }, onError = {
                    shareWifiName.setText(if (it is NoSuchElementException) emptyMessage else R.string.auth_login_generic_error)
                    shareWifiPassword.gone()
                    shareWifiButton.gone()
                })
                .addTo(disposable)
    }

    // Clearing before super keeps a late result from writing into views that are being destroyed.
    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }
}
