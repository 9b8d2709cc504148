/*
 * Builds one Retrofit client per Totem configuration and exposes the four API services made from
 * it. An OkHttp interceptor reads the access token from the SDK settings on every request, so a
 * token saved after login applies to later calls without rebuilding anything. getInstance keeps
 * one shared instance and replaces it when the context or the configuration differs.
 */
package com.torsarix.totem.sdk

import com.torsarix.totem.sdk.api.services.AccountService
import com.torsarix.totem.sdk.api.services.DeviceService
import com.torsarix.totem.sdk.api.services.MeasuresService
import com.torsarix.totem.sdk.api.services.NetworkService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** Retrofit services for one configuration; requests carry the stored session's bearer token. */
class ApiManager private constructor(contextConfiguration: TotemContextConfiguration) {

    /** A copy, as the caller's configuration is mutable. */
    private val configuration = contextConfiguration.configuration.copy()

    /**
     * orEmpty keeps these non-null for the token grant map, which TotemApiDataSource fills with
     * them on every token request.
     */
    val clientId = configuration.clientId.orEmpty()
    val clientSecret = configuration.clientSecret.orEmpty()

    private val context = contextConfiguration.context

    private val settingsManager = SettingsManager(context)

    /**
     * The configuration's url must be set: a null url throws here, while the instance is being
     * built.
     */
    private val retrofit = Retrofit.Builder()
            .baseUrl(configuration.url!!)
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // With no stored token, as before login or after logout, the request goes out
                // without an Authorization header.
                settingsManager.accessToken?.let { request.header("Authorization", "Bearer $it") }
                chain.proceed(request.build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    val accountService: AccountService = retrofit.create(AccountService::class.java)
    val networkService: NetworkService = retrofit.create(NetworkService::class.java)
    val deviceService: DeviceService = retrofit.create(DeviceService::class.java)

    val measuresService: MeasuresService = retrofit.create(MeasuresService::class.java)

    companion object {
        // getInstance compares against the stored copy, so changing the caller's configuration
        // afterwards makes the next call build a new instance.
        private var instance: ApiManager? = null

        /** Returns the shared instance, rebuilt only when the context or the configuration has changed. */
        @JvmStatic
        @Synchronized
        fun getInstance(contextConfiguration: TotemContextConfiguration): ApiManager =
                instance?.takeIf { it.context == contextConfiguration.context && it.configuration == contextConfiguration.configuration }
                        ?: ApiManager(contextConfiguration).also { instance = it }
    }
}
