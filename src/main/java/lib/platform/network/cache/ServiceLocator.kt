/*
 * Builds Retrofit services over one lazily built OkHttp client, which is configured through a
 * shared builder.
 */
package lib.platform.network.cache

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The app's one OkHttp client and its Retrofit services. Interceptors must be added before the
 * first service is created, which builds the client.
 */
object ServiceLocator {

    private val clientBuilder = OkHttpClient.Builder()

    /**
     * Built on the first create; changes made to the builder after that never reach it.
     */
    private val client: OkHttpClient by lazy { clientBuilder.build() }

    private var baseUrl = ""

    fun init(context: Context) {
        // The 15-second timeouts apply only when init runs before the first create.
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS)
    }

    fun addInterceptor(interceptor: Interceptor) {
        clientBuilder.addInterceptor(interceptor)
    }

    fun addNetworkInterceptor(interceptor: Interceptor) {
        clientBuilder.addNetworkInterceptor(interceptor)
    }

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    /**
     * The default is read at call time, so setBaseUrl must come first; Retrofit rejects an empty
     * base URL and one whose path lacks a trailing slash.
     */
    fun <T> create(service: Class<T>, baseUrl: String = this.baseUrl): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
