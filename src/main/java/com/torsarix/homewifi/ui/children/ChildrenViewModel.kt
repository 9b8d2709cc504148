/*
 * Loads the members and station profiles of the stored MAC together, joins them into StationEntity
 * lists, and sends parental-control profile updates one at a time. Results reach the UI through
 * two subjects. devices replays the latest list to new observers; states delivers loading,
 * progress, success and error events only to observers present at that moment. No observeOn is
 * applied, so events arrive on whatever thread the calls finish on. All calls are dropped when the
 * ViewModel is cleared.
 */
package com.torsarix.homewifi.ui.children

import android.arch.lifecycle.ViewModel

import com.torsarix.homewifi.R
import com.torsarix.homewifi.data.model.StationEntity
import com.torsarix.homewifi.data.model.StationProfileEntity
import com.torsarix.homewifi.util.SettingsManager
import com.torsarix.totem.sdk.TotemSdk

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * The devices of the stored home network, members joined with their station profiles, and the
 * parental-control changes sent for them.
 */
class ChildrenViewModel(private val totemSdk: TotemSdk, private val settingsManager: SettingsManager) : ViewModel() {

    /**
     * Loading(true) precedes a fetch and Loading(false) follows it whether it succeeds or fails.
     * ApplyingChanges starts a save and Success ends it. Error carries a string resource id.
     */
    sealed class ChildrenState {
        class Loading(private val loading: Boolean) : ChildrenState() {
            fun isLoading() = loading
        }
        object ApplyingChanges : ChildrenState()
        object Success : ChildrenState()
        class Error(val errorRes: Int) : ChildrenState()
    }

    /**
     * Being a BehaviorSubject, it lets a view that subscribes after a fetch still receive the last
     * list.
     */
    private val devices = BehaviorSubject.create<List<StationEntity>>()
    /**
     * Being a PublishSubject, it loses any event sent while nobody observes.
     */
    private val states = PublishSubject.create<ChildrenState>()
    private val disposables = CompositeDisposable()

    fun getDevices(): Observable<List<StationEntity>> = devices

    fun getStateEvent(): Observable<ChildrenState> = states

    fun fetchMembersToEdit() {
        val mac = settingsManager.getMac()
        // Emitted synchronously, on the caller's thread, before the calls start.
        states.onNext(ChildrenState.Loading(true))
        // zip waits for both calls, and if either fails the whole fetch emits one Error. Each
        // member gets the profile with the same id, or null if there is none. For example, members
        // m1 and m2 with a profile only for m2 give m1 with a null profile. Profiles that match no
        // member are dropped.
        Singles.zip(totemSdk.getMembers(mac), totemSdk.getStationProfiles(mac)) { members, profiles ->
            members.map { member -> StationEntity(member, profiles.find { it.id == member.id }) }
        }
                .subscribeOn(Schedulers.io())
                .doFinally { states.onNext(ChildrenState.Loading(false)) }
                .subscribeBy(onSuccess = devices::onNext,
                        onError = { states.onNext(ChildrenState.Error(R.string.children_load_error)) })
                .addTo(disposables)
    }

    /** Sends each queued profile in turn; devices queued without a profile have nothing to send. */
    fun editParentalControl(pending: Map<String, StationProfileEntity?>) {
        val mac = settingsManager.getMac()
        states.onNext(ChildrenState.ApplyingChanges)
        // The map's keys are unused and null values are dropped before any call. concatMapSingle
        // sends one profile at a time in the map's order, and the first failure emits Error and
        // stops the rest. An empty map emits Success at once.
        Flowable.fromIterable(pending.values.filterNotNull())
                .concatMapSingle { totemSdk.sendStationProfileByDeviceId(mac, it.toStationProfile()) }
                .toList()
                .subscribeOn(Schedulers.io())
                .subscribeBy(onSuccess = { states.onNext(ChildrenState.Success) },
                        onError = { states.onNext(ChildrenState.Error(R.string.children_save_error)) })
                .addTo(disposables)
    }

    /**
     * clear disposes running calls, so results that arrive later are not emitted.
     */
    override fun onCleared() = disposables.clear()
}
