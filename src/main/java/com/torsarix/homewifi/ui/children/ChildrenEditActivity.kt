/*
 * Shows a list of stations for editing parental control and sends the pending changes to the view
 * model. onCreate injects dependencies, sets up the list and button listeners, and gets the view
 * model. Each onResume makes a fresh CompositeDisposable, subscribes to the device and state
 * streams, then asks the view model to fetch; onPause clears those subscriptions. Save passes the
 * adapter's pending actions to the view model. The resulting state events drive a progress dialog,
 * close the screen with RESULT_OK, or show an error snackbar.
 */
package com.torsarix.homewifi.ui.children

import android.app.Activity
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem

import com.afollestad.materialdialogs.MaterialDialog
import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.StationEntity
import com.torsarix.homewifi.ui.HomeWiFiApp
import com.torsarix.homewifi.util.BaseActivity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.homewifi.util.SnackbarUtils
import com.torsarix.homewifi.util.gone
import com.torsarix.homewifi.util.visible
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_children_edit.*

class ChildrenEditActivity : BaseActivity() {

  @Inject
  lateinit var settingsManager: SettingsManager
  @Inject
  lateinit var viewModelFactory: ViewModelProvider.Factory

  // Built only on the first ApplyingChanges event, then reused, so the dismiss calls on Success
  // and Error close the same dialog that was shown.
  private val applyingChangesDialog by lazy {
    MaterialDialog.Builder(this).content(R.string.share_main_wifi_applying_changes)
        .progress(true, 0)
        .build()
  }
  lateinit var adapter: ChildrenEditAdapter
  lateinit var childrenViewModel: ChildrenViewModel
  // Set in onResume and cleared in onPause, so it holds only the subscriptions of the current
  // resumed period.
  lateinit var disposable: CompositeDisposable

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection runs before anything else so that viewModelFactory is set by the time the view
    // model is fetched below.
    inject()
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_children_edit)
    setupToolbar(true)
    setTitle(R.string.global_parental_control)
    setUpRecycler()
    bindActions()
    childrenViewModel =
        ViewModelProviders.of(this, viewModelFactory).get(ChildrenViewModel::class.java)
    // Both views stay hidden until the first device list arrives
    emptySpace.gone()
    childrenEditList.gone()
  }

  private fun inject() {
    (application as HomeWiFiApp).component.inject(this)
  }

  private fun setUpRecycler() {
    adapter = ChildrenEditAdapter()
    childrenEditList.layoutManager = LinearLayoutManager(this)
    childrenEditList.itemAnimator = DefaultItemAnimator()
    childrenEditList.addItemDecoration(
        HorizontalDividerItemDecoration.Builder(this)
            .colorResId(R.color.divider)
            .build())
    childrenEditList.adapter = adapter
  }

  override fun onResume() {
    super.onResume()
    // A new container each resume, because the subscriptions from bindEvents are made again every
    // time and the previous ones were cleared in onPause.
    disposable = CompositeDisposable()
    // Subscribers are attached before the fetch request below is made.
    bindEvents()
    childrenViewModel.fetchMembersToEdit()
  }

  override fun onPause() {
    clear()
    super.onPause()
  }

  private fun bindEvents() {
    // Results are observed on the main thread because both handlers touch views and dialogs.
    childrenViewModel.getDevices()
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onNext = this::onDevicesLoaded)
        .addTo(disposable)
    childrenViewModel.getStateEvent()
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeBy(onNext = this::handleState)
        .addTo(disposable)
  }

  private fun bindActions() {
    editChildrenClear.setOnClickListener {
      adapter.clear()
    }
    editChildrenSave.setOnClickListener {
      // Sends the adapter's pending actions as they stand at the moment of the click.
      childrenViewModel.editParentalControl(adapter.parentalPendingActions)
    }
  }

  // An empty list shows emptySpace and hides the list, while a list of, say, three stations hides
  // emptySpace and shows the list.
  private fun onDevicesLoaded(stations: List<StationEntity>) {
    adapter.submitList(stations)
    if (stations.isEmpty()) {
      emptySpace.visible()
      childrenEditList.gone()
    } else {
      emptySpace.gone()
      childrenEditList.visible()
    }
  }

  private fun clear() {
    // clear disposes the current subscriptions but leaves the container usable.
    disposable.clear()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Treats the toolbar's home (up) button the same as the back button.
      android.R.id.home -> {
        onBackPressed()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun handleState(event: ChildrenViewModel.ChildrenState) {
    when (event) {
      is ChildrenViewModel.ChildrenState.Loading -> {
        event.isLoading()
      }
      is ChildrenViewModel.ChildrenState.ApplyingChanges -> {
        applyingChangesDialog.show()
      }
      is ChildrenViewModel.ChildrenState.Success -> {
        // The dialog is dismissed before finish so that it is not left attached to a finishing
        // activity.
        hideApplyingChanges()
        // Tells the activity that started this one for a result that the changes were applied.
        setResult(Activity.RESULT_OK)
        finish()
      }
      is ChildrenViewModel.ChildrenState.Error -> {
        // On error the screen stays open with its list, so the user can press save again.
        hideApplyingChanges()
        showError(event.errorRes)
      }
    }
  }

  private fun showError(messageRes: Int) {
    SnackbarUtils.errorSnackbar(this, messageRes, 4000)
  }

  private fun hideApplyingChanges() {
    applyingChangesDialog.dismiss()
  }
}
