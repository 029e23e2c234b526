/*
 * An OkHttp interceptor that answers GET requests from a disk cache, following an integer strategy
 * in the CACHE header. Strategy 1 reads only the cache, 2 always goes to the network and stores
 * the result, 3 tries the cache and then the network, 4 tries the network and then the cache, and
 * 5 acts like 3 plus a background refresh. Any other value, a missing value, or a non-GET request
 * passes straight through. Bodies are saved as Gson JSON CacheEntry values in CacheManager, keyed
 * by the MD5 of the URL plus REQUEST_TAG. Before forwarding, the CACHE and REQUEST_TAG headers are
 * removed, but MAX_AGE_TAG is left on the request.
 */
package lib.platform.network.cache;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.ByteString;

public class CacheInterceptor implements Interceptor {

    /**
     * A fixed pool of five threads shared by every background refresh, so at most five refreshes
     * run at once and the rest wait in its queue.
     */
    ExecutorService executor;
    private final CacheManager cacheManager;
    /**
     * 300000 ms is five minutes, the age limit used when a request gives no MAX_AGE_TAG.
     */
    private static final long DEFAULT_MAX_AGE_MILLIS = 300000;

    public CacheInterceptor(Context context){
        executor = Executors.newFixedThreadPool(5);
        cacheManager = new CacheManager(context);
    }

    // Marks the refresh thread: its request (a copy of the call, since a chain cannot proceed again
    // once its call has ended) is answered remote-then-store.
    private final ThreadLocal<Boolean> refreshing = new ThreadLocal<>();

    /**
     * Runs a clone of the call on a pool thread. Synchronous execute runs this interceptor on that
     * same thread, so the refreshing flag reaches intercept, which turns strategy 5 into 2 and
     * stores the network result. Without the flag, each refresh would start another one without
     * end. The flag is removed in finally because pool threads are reused.
     */
    private void refreshCacheAsync(final Chain chain, final String requestTag, final Request request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshing.set(true);
                try (Response response = chain.call().clone().execute()) {
                    Log.e("CacheInterceptor", "asyncRefreshCache " + response.toString());
                } catch (IOException e) {
                    Log.e("CacheInterceptor", e.toString());
                } finally {
                    refreshing.remove();
                }
            }
        });
    }

    /**
     * Reads the cache and wraps its body text in a fresh body, so the caller gets a readable body.
     * On a miss this is the 400 response with an empty body.
     */
    private Response rebuildResponse(Request request, String requestTag) throws IOException {
        Response response = readLocalCache(request, requestTag);
        String msg = response.body().string();
        MediaType type = response.body().contentType();
        Response.Builder builder = response.newBuilder();
        builder.body(ResponseBody.create(type, msg));
        response = builder.build();
        return response;
    }

    private static boolean isEmpty(CharSequence string) {
        if (string == null || string.length() == 0)
            return true;
        return false;
    }

    /**
     * An expireTime of -1 means the entry never expires. Otherwise, with timestamp 1000, now
     * 301001 and a limit of 300000, the age is 300001, so the entry is expired.
     */
    private static boolean isExpired(long timestamp, long expireTime) {
        if (expireTime == -1)
            return false;
        if (System.currentTimeMillis() - timestamp > expireTime)
            return true;
        return false;
    }

    /**
     * Gives 32 lowercase hex characters. Every Java platform must support MD5 and UTF-8, so the
     * AssertionError marks a case that should not occur.
     */
    private static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return ByteString.of(hash).hex();
    }

    /**
     * A missing or empty tag becomes "", so untagged requests to the same URL share one key.
     */
    private String getRequestTag(Request request) {
        String tag = request.header("REQUEST_TAG");
        if (!isEmpty(tag))
            return tag;
        return "";
    }

    /**
     * Uses the cache first; readLocalCache's 400 reply marks a miss or expired entry. Only then
     * does it go to the network, storing the body only when the server's reply is 2xx. A network
     * IOException is thrown to the caller.
     */
    private Response fetchAndCache(Chain chain, Request request, String requestTag ) throws IOException {

        Response response = readLocalCache(request, requestTag);

        if (!response.isSuccessful()) {
            response = chain.proceed(request);
            String msg = response.body().string();

            if (response.isSuccessful()) {
                CacheEntry cacheEntry = CacheEntry.create(msg);
                String cacheValue = new Gson().toJson(cacheEntry);
                cacheManager.put(cacheKey(request, requestTag), cacheValue);
            }
            Log.d("CacheInterceptor", "request server complete");

            Response.Builder builder = response.newBuilder();
            // The body was consumed by string() above, so it is wrapped again from msg before
            // being returned.
            builder.body(ResponseBody.create(response.body().contentType(), msg));
            response = builder.build();
        }
        return response;
    }

    /**
     * Never returns null. A fresh entry becomes a 200 response whose media type is always JSON,
     * whatever the server first sent. A missing or expired entry becomes a 400 response. Expiry
     * uses this request's own max age, measured from when the entry was stored.
     */
    private Response readLocalCache(Request request, String requestTag) {
        String value = cacheManager.get(cacheKey(request, requestTag));
        Response response;
        if (!isEmpty(value)) {
            CacheEntry entry = new Gson().fromJson(value, CacheEntry.class);

            if (!isExpired(entry.timestamp, readMaxAge(request))) {
                Log.d("CacheInterceptor", "request local cache success");
                Response.Builder builder = new Response.Builder();
                builder.request(request);
                builder.body(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), entry.body));
                // Response.Builder.build needs a request, a protocol, a code and a message, so all
                // four are set even for a synthetic reply.
                builder.protocol(Protocol.HTTP_2);
                builder.message("Cache is enable");
                builder.code(200);
                response = builder.build();
                return response;
            }
        }

        Log.d("CacheInterceptor", "request local cache fail");
        Response.Builder builder = new Response.Builder();
        builder.request(request);
        builder.body(Util.EMPTY_RESPONSE);
        builder.protocol(Protocol.HTTP_2);
        builder.message("No cache is enable");
        // The 400 code makes isSuccessful false, which is how fetchAndCache detects a miss.
        builder.code(400);
        response = builder.build();
        return response;
    }

    /**
     * Tries the network first and stores a 2xx body. A non-2xx reply, or a connect, DNS or timeout
     * failure, falls back to the cache, which on a miss is the 400 reply. Any other IOException
     * still reaches the caller.
     */
    private Response requestRemoteFirst(Chain chain, Request request, String requestTag) throws IOException {

        Log.d("CacheInterceptor", "requestRemoteFirst");
        Response response;
        try {
            response = chain.proceed(request);

            String msg = response.body().string();
            MediaType type = response.body().contentType();

            if (response.isSuccessful()) {
                CacheEntry cacheEntry = CacheEntry.create(msg);
                String cacheValue = new Gson().toJson(cacheEntry);
                cacheManager.put(cacheKey(request, requestTag), cacheValue);
            } else {
                return rebuildResponse(request, requestTag);           //服务器获取失败则2次都采用本地
            }

            Response.Builder builder = response.newBuilder();
            builder.body(ResponseBody.create(type, msg));
            response = builder.build();
        } catch (ConnectException | UnknownHostException | SocketTimeoutException e){
            return rebuildResponse(request, requestTag);
        }
        return response;
    }

    /**
     * Always returns the server's reply, including errors; only a 2xx body is written to the
     * cache.
     */
    private Response requestRemoteOnly(Chain chain, Request request, String requestTag) throws IOException {

        Log.d("CacheInterceptor", "requestRemoteOnly");
        Response response = chain.proceed(request);
        String msg = response.body().string();

        if (response.isSuccessful()) {
            CacheEntry cacheEntry = CacheEntry.create(msg);
            String cacheValue = new Gson().toJson(cacheEntry);
            cacheManager.put(cacheKey(request, requestTag), cacheValue);
        }
        Response.Builder builder = response.newBuilder();
        builder.body(ResponseBody.create(response.body().contentType(), msg));
        response = builder.build();
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        int cacheStrategy = getCacheMode(chain.request());
        // The refresh thread's cloned call still carries CACHE 5; downgrading it to 2 makes that
        // call fetch from the network and store the result instead of refreshing again.
        if (cacheStrategy == 5 && refreshing.get() != null)
            cacheStrategy = 2;
        // The tag is read before stripping, because stripCacheHeaders removes REQUEST_TAG.
        String requestTag =  getRequestTag(chain.request());
        Request request = stripCacheHeaders(chain.request());
        Response response;

        String method = request.method();
        // Non-GET requests skip every strategy, but they are forwarded with the cache headers
        // already removed.
        if ((!method.equals("GET"))) {
            response = chain.proceed(request);
            return response;
        }

        switch (cacheStrategy) {
            default:
                response = chain.proceed(request);
                break;
            case 2:
                response = requestRemoteOnly(chain, request, requestTag);
                break;
            case 4:
                response = requestRemoteFirst(chain, request, requestTag);
                break;
            case 1:
                response = readLocalCache(request, requestTag);
                break;
            case 3:
                response = fetchAndCache(chain, request, requestTag);
                break;
            case 5:
                // The cache is read before the refresh starts, else the refresh may replace it first.
                response = fetchAndCache(chain, request, requestTag );
                // The original chain is passed on because its call, not the stripped request, is
                // what gets cloned, and the clone keeps the CACHE header.
                refreshCacheAsync(chain, requestTag, request);
                break;
        }
        return response;
    }

    /**
     * Create key for cache
     */
    private static String cacheKey(Request request, String requestTag) {
        String url = request.url().toString();
        String key = url +  " tag:" + requestTag;
        return md5(key);
    }

    /**
     * A missing, empty or non-numeric header yields 0, which selects the default pass-through
     * branch.
     */
    public int getCacheMode(Request request){
        try {
            String value = request.header("CACHE");
            if (!isEmpty(value))
                return Integer.parseInt(value);
        }catch (Exception e){
            Log.e("CacheInterceptor", e.toString());
        }
        return 0;
    }

    // The age is read from each request, so one request's MAX_AGE_TAG does not change the others'.
    public long readMaxAge(Request request){
        // The value is parsed with Integer.parseInt, so the largest age is Integer.MAX_VALUE ms,
        // about 24.8 days. "-1" turns expiry off, and a header that does not parse falls back to
        // the default.
        try {
            String value = request.header("MAX_AGE_TAG");
            if (!isEmpty(value))
                return Integer.parseInt(value);
        }catch (Exception e){
            Log.e("CacheInterceptor", e.toString());
        }
        return DEFAULT_MAX_AGE_MILLIS;
    }

    /**
     * Only CACHE and REQUEST_TAG are removed; the server still receives MAX_AGE_TAG.
     */
    public Request stripCacheHeaders(Request request){
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("CACHE");
        builder.removeHeader("REQUEST_TAG");
        return builder.build();
    }

    /**
     * Gson turns this into the JSON text held as one cache value, and readLocalCache turns it
     * back.
     */
    public static class CacheEntry {

        // Serialized keys kept as stored in existing cache files.
        @SerializedName("a")
        private String body;
        @SerializedName("b")
        private long timestamp;

        /**
         * The timestamp is taken at store time, so age counts from the last successful network
         * fetch.
         */
        public static CacheEntry create(String body) {
            CacheEntry entry = new CacheEntry();
            entry.body = body;
            entry.timestamp = System.currentTimeMillis();
            return entry;
        }
    }


}
