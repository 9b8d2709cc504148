package com.torsarix.totem.sdk.utils.exceptions

import retrofit2.HttpException

/** HTTP 400. */
class TotemInvalidArgumentsException(cause: HttpException) : RuntimeException(cause.message(), cause)

/** HTTP 401. */
class TotemInvalidCredentialsException(cause: HttpException) : RuntimeException(cause.message(), cause)

/** HTTP 409. */
class TotemUserAlreadyExistsException(cause: HttpException) : RuntimeException(cause.message(), cause)
