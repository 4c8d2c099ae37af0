/*
 * Provides one shared Retrofit ApiService whose OkHttp client adds a bearer token and logs
 * traffic. Callers set the token through updateToken, and the auth interceptor reads it again on
 * each request, so a new token applies to the next call without rebuilding the client. The client
 * and the service are built lazily on first use of apiService, while baseUrl is fixed when the
 * object initialises.
 */
package com.lorvator.transportista.data.network

import com.lorvator.transportista.BuildConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiClient {
    /**
     * Volatile, so a token written on one thread is seen by the interceptor running on OkHttp's
     * threads.
     */
    @Volatile
    private var authToken: String? = null

    /**
     * Passing null or a blank string stops the header from being sent.
     */
    fun updateToken(token: String?) {
        authToken = token
    }

    internal val authInterceptor = Interceptor { chain ->
        val requestBuilder = chain.request().newBuilder()
        authToken
            ?.takeIf { it.isNotBlank() }
            ?.let { requestBuilder.addHeader("Authorization", "Bearer $it") }
        chain.proceed(requestBuilder.build())
    }

    internal val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
        // Keep the bearer token out of the logs
        redactHeader("Authorization")
    }

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Read once from the system property lorvator.baseUrl; without it, the production backend.
     */
    val baseUrl: String = System.getProperty("lorvator.baseUrl") ?: "https://api.transport-app.example/"

    val apiService: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
