package com.torsarix.totem.sdk.utils.exceptions

import retrofit2.HttpException

/*
 * Still HTTP errors, so callers that handle any HttpException (e.g. by logging it) keep doing so.
 */

/** HTTP 400. */
class TotemInvalidArgumentsException(cause: HttpException) : HttpException(cause.response()!!)

/** HTTP 401. */
class TotemInvalidCredentialsException(cause: HttpException) : HttpException(cause.response()!!)

/** HTTP 409. */
class TotemUserAlreadyExistsException(cause: HttpException) : HttpException(cause.response()!!)
