/*
 * Exercises the app's response cache through the real client. Each request carries a CACHE header
 * that picks the mode and may carry a MAX_AGE_TAG. A fresh 1.0.0 answer says a newer version
 * exists, while a fresh 1.1.0 answer says there is none. The assertions show that mode 1 answers
 * only from the cache, 2 fetches and stores, 3 uses the cache or else fetches, 4 fetches or else
 * falls back to the cache, and 5 answers from the cache and stores a fresh answer afterwards.
 */
package com.beltevan.phone.android.update

import com.beltevan.phone.android.base.BaseResponse
import com.beltevan.phone.android.testing.AppTestRunner
import com.beltevan.phone.android.testing.startServer
import com.beltevan.phone.android.testing.waitUntil
import com.google.gson.JsonObject
import kotlinx.coroutines.runBlocking
import lib.platform.network.cache.CacheInterceptor
import lib.platform.network.cache.ServiceLocator
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Header
import java.net.ConnectException

/**
 * The response cache through the app's client, over checkVersion, whose answer depends on the
 * version header while its cache key (the URL) does not: a stored answer is told from a fresh one.
 */
@RunWith(AppTestRunner::class)
class CacheTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = startServer()
    }

    interface VersionApi {
        @GET("/api/school/core/checkVersion")
        suspend fun check(
            @Header("version") version: String,
            @Header("CACHE") mode: Int,
            @Header("MAX_AGE_TAG") age: Int? = null
        ): BaseResponse<JsonObject>
    }

    /**
     * Created through the app's ServiceLocator, so requests pass the app's own interceptors, the
     * cache among them.
     */
    private val api by lazy { ServiceLocator.create(VersionApi::class.java) }

    /** Whether the answer says a newer version exists (true for 1.0.0, false for 1.1.0 fresh). */
    private fun newer(version: String, mode: Int, age: Int? = null) =
        runBlocking { api.check(version, mode, age) }.data!!.get("has_new_version").asBoolean

    @Test
    fun cacheOnlyRemoteThenStoreAndCacheElseRemote() {
        // With nothing stored, cache-only has no answer to give, so the call fails.
        assertTrue(runCatching { newer("1.0.0", 1) }.isFailure)
        // Cache-else-remote fetches the 1.0.0 answer and stores it.
        assertTrue(newer("1.0.0", 3))
        // A true answer for 1.1.0 can only be the stored 1.0.0 one.
        assertTrue(newer("1.1.0", 1))
        assertTrue(newer("1.1.0", 3))
        // Remote-then-store fetches the false 1.1.0 answer and replaces the stored one, which the
        // last line reads back.
        assertFalse(newer("1.1.0", 2))
        assertFalse(newer("1.0.0", 1))
    }

    @Test
    fun maxAgeIsHonouredForItsRequestOnly() {
        assertTrue(newer("1.0.0", 2))
        Thread.sleep(5)
        // The stored answer is 5 ms old, past an age of 1, so this request fetches afresh and gets
        // false.
        assertFalse(newer("1.1.0", 3, 1))
        // Stores the 1.0.0 answer again.
        assertTrue(newer("1.0.0", 2))
        Thread.sleep(5)
        // Without an age, the same 5 ms old answer is used, which shows the earlier age applied to
        // its own request only.
        assertTrue(newer("1.1.0", 3))
    }

    @Test
    fun cacheThenRefreshAnswersFromTheCacheAndStoresTheFreshAnswer() {
        assertTrue(newer("1.0.0", 2))
        // Answers at once with the stored 1.0.0 reply.
        assertTrue(newer("1.1.0", 5))
        // The fresh 1.1.0 answer is stored later, so the cache is polled until it holds false.
        waitUntil { !newer("1.1.0", 1) }
    }

    @Test
    fun remoteElseCacheFallsBackWhenTheServerFailsOrIsUnreachable() {
        // Setting failure makes the next interceptor answer in place of the network, and setting
        // down makes it throw a connection error. CacheInterceptor sees both kinds of failure this
        // way.
        var failure: Response? = null
        var down = false
        val client = OkHttpClient.Builder()
            .addInterceptor(CacheInterceptor(RuntimeEnvironment.getApplication()))
            .addInterceptor { chain ->
                if (down) throw ConnectException()
                failure ?: chain.proceed(chain.request())
            }.build()
        // Mode 4 asks the network first and falls back to the stored answer when that fails.
        fun body() = client.newCall(
            Request.Builder().url("https://api.app.example/api/school/core/checkVersion")
                .header("version", "1.0.0").header("CACHE", "4").build()
        ).execute().body()!!.string()
        val fresh = body()
        assertTrue(fresh.contains("\"has_new_version\":true"))
        failure = Response.Builder().request(Request.Builder().url("https://api.app.example/").build())
            .protocol(Protocol.HTTP_1_1).code(500).message("error")
            .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":\"error\"}")).build()
        // A 500 answer is replaced by the stored body.
        assertEquals(fresh, body())
        down = true
        // An unreachable server also gets the stored body.
        assertEquals(fresh, body())
    }
}
