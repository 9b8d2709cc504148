package com.torsarix.homewifi.util.rx

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * Resubscribes after delay while predicate accepts the error, at most maxRetries times; then the
 * error goes downstream.
 */
fun <T> Flowable<T>.retryWithDelay(delay: Long, unit: TimeUnit, maxRetries: Int,
                                   predicate: (Throwable) -> Boolean = { true }): Flowable<T> =
        retryWhen { errors ->
            var retries = 0
            errors.flatMap { error ->
                if (predicate(error) && retries++ < maxRetries) Flowable.timer(delay, unit) else Flowable.error(error)
            }
        }

/**
 * Subscribes again every delay after the source completes, until an item satisfies until (by
 * default the first item) or the subscription is disposed.
 */
fun <T> Flowable<T>.pollUntil(delay: Long = 8, unit: TimeUnit = TimeUnit.SECONDS,
                              until: (T) -> Boolean = { true }): Flowable<T> =
        repeatWhen { it.delay(delay, unit) }.takeUntil(until)
