package com.torsarix.homewifi.util

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import com.torsarix.homewifi.R

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

/**
 * The layout of an activity that calls setupToolbar holds a Toolbar with the id toolbar.
 */
abstract class BaseActivity : AppCompatActivity() {

    private val calls = CompositeDisposable()

    fun setupToolbar(homeEnabled: Boolean) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setToolbarHomeEnabled(homeEnabled)
    }

    fun setToolbarHomeEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun setToolbarClose(toolbarClose: ToolbarClose) {
        supportActionBar?.setHomeAsUpIndicator(toolbarClose.icon)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /** Runs call in the background and hands its outcome to the main thread until the activity is destroyed. */
    fun <T : Any> load(call: Single<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError, onSuccess)
                .addTo(calls)
    }

    override fun onDestroy() {
        calls.clear()
        super.onDestroy()
    }
}
