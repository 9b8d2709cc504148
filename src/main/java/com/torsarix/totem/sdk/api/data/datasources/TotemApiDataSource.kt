package com.torsarix.totem.sdk.api.data.datasources

import com.torsarix.totem.sdk.ApiManager
import com.torsarix.totem.sdk.api.services.AccountService
import com.torsarix.totem.sdk.api.services.DeviceService
import com.torsarix.totem.sdk.api.services.MeasuresService
import com.torsarix.totem.sdk.api.services.NetworkService

/** One method per API request, each returning the Retrofit Flowable. */
class TotemApiDataSource(private val apiManager: ApiManager) :
        AccountService by apiManager.accountService,
        NetworkService by apiManager.networkService,
        DeviceService by apiManager.deviceService,
        MeasuresService by apiManager.measuresService {

    /** Adds the client's id and secret to the [grant]. */
    fun getToken(grant: Map<String, String>) =
            requestToken(grant + mapOf("client_id" to apiManager.clientId, "client_secret" to apiManager.clientSecret))
}
