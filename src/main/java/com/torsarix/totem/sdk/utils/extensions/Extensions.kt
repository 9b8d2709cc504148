package com.torsarix.totem.sdk.utils.extensions

import android.content.Context
import android.content.pm.PackageManager
import com.torsarix.totem.sdk.utils.exceptions.TotemInvalidArgumentsException
import com.torsarix.totem.sdk.utils.exceptions.TotemInvalidCredentialsException
import com.torsarix.totem.sdk.utils.exceptions.TotemUserAlreadyExistsException
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.HttpException

/** The application's manifest meta-data value for [key], or null when absent. */
fun Context.getMetaData(key: String): String? =
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.getString(key)

/** The call's single item; HTTP 400, 401 and 409 become Totem exceptions, other errors pass. */
fun <T> Flowable<T>.toTotemResponse(): Single<T> = singleOrError().onErrorResumeNext { error: Throwable ->
    Single.error(when {
        error !is HttpException -> error
        error.code() == 400 -> TotemInvalidArgumentsException(error)
        error.code() == 401 -> TotemInvalidCredentialsException(error)
        error.code() == 409 -> TotemUserAlreadyExistsException(error)
        else -> error
    })
}
