package com.torsarix.homewifi.util.mvp

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter {

    val disposables = CompositeDisposable()

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Ends every running call; the presenter can start new ones afterwards.
     */
    fun stop() = disposables.clear()
}
