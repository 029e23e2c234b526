/*
 * Logs each request and its response as one text block, built in a StringBuffer and written
 * through Logger in chunks. The request part shows method, URL, protocol, headers with "token"
 * masked, and the body when there is one that is not encoded and looks like text. The response
 * part adds status, elapsed time and headers. For plain or gzip bodies that look like text it also
 * shows the decoded body, read from buffered copies so the caller still receives the full stream.
 * A failed call is logged as an error and rethrown, and a response that is not 2xx is logged at
 * error level.
 */
package com.beltevan.phone.android.application.net.logging

import com.beltevan.phone.android.common.log.Logger
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource

class HttpLoggingInterceptor : Interceptor {
    /**
     * Names whose header values are replaced by a placeholder in the log. Matching uses
     * Set.contains, so it is exact and case-sensitive.
     */
    @Volatile
    private var headersToRedact = setOf("token")

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = request.body()
        val connection = chain.connection()

        val stringBuffer = StringBuffer()
        stringBuffer.append("--------------------------Start--------------------------")
        stringBuffer.append("\n ")

        // A null connection, as for an application interceptor, leaves the protocol blank.
        val requestStartMessage = "--> ${request.method()} ${request.url()}${connection?.protocol() ?: ""}"
        // With no body the count shows 0, while a body of unknown length reports -1.
        stringBuffer.appendLine(requestStartMessage + " (" + (requestBody?.contentLength() ?: 0) + "-byte body)")
        stringBuffer.appendLine("\t\tContent-Type: \t\t${requestBody?.contentType()}")
        stringBuffer.appendLine("\t\tContent-Length: ${requestBody?.contentLength()}")
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            val name = headers.name(i)

            // Skipped because both were already printed from the body's own values above.
            if ("Content-Type".equals(name, ignoreCase = true) || "Content-Length".equals(name, ignoreCase = true)) {
                continue
            }
            logHeader(headers, i, stringBuffer)
        }
        if (requestBody == null) {
            stringBuffer.appendLine("--> END ${request.method()}")
        } else if (hasEncodedContent(request.headers())) {
            stringBuffer.appendLine(
                "--> END ${request.method()} (encoded body omitted)"
            )
        } else {
            val buffer = Buffer()
            // The body is copied into a separate buffer for logging. The request is then sent
            // unchanged.
            requestBody.writeTo(buffer)
            val charset = requestBody.contentType()?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")

            stringBuffer.appendLine("")
            // Only text-looking bodies are decoded, using the content type's charset or UTF-8 by
            // default.
            if (buffer.isProbablyUtf8()) {
                stringBuffer.appendLine("\t\t" + buffer.readString(charset))
                stringBuffer.appendLine(
                    "--> END ${request.method()} (${requestBody.contentLength()}-byte body)"
                )
            } else {
                stringBuffer.appendLine(
                    "--> END ${request.method()} (binary ${requestBody.contentLength()}-byte body omitted)"
                )
            }
        }
        // The timing covers only the part of the chain after this interceptor.
        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            stringBuffer.appendLine("<-- HTTP FAILED: $e")
            stringBuffer.appendLine("--------------------------END--------------------------")
            logChunked(stringBuffer.toString(), isError = true)
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()!!
        val contentLength = responseBody.contentLength()
        // -1 means the length is unknown, for example with a chunked response.
        val bodySize = if (contentLength != -1L) "$contentLength-byte" else "unknown-length"

        stringBuffer.appendLine("<-- HttpCode: ${response.code()}")
        stringBuffer.appendLine(
            "<-- message : ${response.message() ?: ""} ${response.request().url()} (${tookMs}ms, $bodySize body"
        )

        val responseHeaders = response.headers()
        for (i in 0 until responseHeaders.size()) {
            logHeader(responseHeaders, i, stringBuffer)
        }

        if (hasEncodedContent(response.headers())) {
            stringBuffer.appendLine("<-- END HTTP (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE pulls the whole body into the source's buffer without
            // consuming it, so the caller still reads every byte later.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
            var buffer = source.buffer()
            var gzippedLength: Long? = null
            // gzippedLength keeps the compressed size for the summary line. Decompressing a clone
            // leaves the shared buffer untouched for the caller.
            if ("gzip".equals(responseHeaders["Content-Encoding"], ignoreCase = true)) {
                gzippedLength = buffer.size()
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val charset: Charset = responseBody.contentType()?.charset(Charset.forName("UTF-8")) ?: Charset.forName("UTF-8")
            // Binary bodies end the log early with the decoded size and return the response
            // unchanged.
            if (!buffer.isProbablyUtf8()) {
                stringBuffer.appendLine("")
                stringBuffer.appendLine("<-- END HTTP (binary ${buffer.size()}-byte body omitted)")
                stringBuffer.appendLine("--------------------------END--------------------------")
                logChunked(stringBuffer.toString(), isError = !response.isSuccessful)
                return response
            }

            // A declared length of 0 skips the body line, but an unknown length (-1) still prints
            // it.
            if (contentLength != 0L) {
                stringBuffer.appendLine("")
                // Reading a clone keeps the shared buffer's bytes unread for the caller.
                stringBuffer.appendLine("\t\tresponseData: " + buffer.clone().readString(charset))
            }

            if (gzippedLength != null) {
                stringBuffer.appendLine("<-- END HTTP (${buffer.size()}-byte, $gzippedLength-gzipped-byte body)")
            } else {
                stringBuffer.appendLine("<-- END HTTP (${buffer.size()}-byte body)")
            }
        }
        stringBuffer.appendLine("--------------------------END--------------------------")
        logChunked(stringBuffer.toString(), isError = !response.isSuccessful)
        return response
    }

    private fun logHeader(headers: Headers, i: Int, stringBuffer: StringBuffer) {
        // Masked values appear as a fixed placeholder, while the header name is still shown.
        val value = if (headersToRedact.contains(headers.name(i))) "██" else headers.value(i)
        stringBuffer.appendLine("\t\t${headers.name(i)}: \t\t$value")
    }

    private fun hasEncodedContent(headers: Headers): Boolean {
        // A missing header counts as not encoded. Identity and gzip also count as loggable.
        val contentEncoding: String = headers["Content-Encoding"] ?: return false
        return !contentEncoding.equals("identity", ignoreCase = true)
                && !contentEncoding.equals("gzip", ignoreCase = true)
    }

    /**
     * Logs the message prefixed with 'HttpLog', split into chunks of at most 3072 chars.
     */
    private fun logChunked(data: String?, isError: Boolean) {
        var allMsg = "HttpLog$data"
        // The limit is 3072 characters. A 7000-character message, prefix included, logs as 3072,
        // 3072 and then 856, and only the first chunk carries "HttpLog".
        if (allMsg.length <= 4 * 1024 - 1024) {
            printLog(allMsg, isError)
        } else {
            while (allMsg.length > 4 * 1024 - 1024) {
                val chunk = allMsg.substring(0, 4 * 1024 - 1024)
                allMsg = allMsg.substring(chunk.length)
                printLog(chunk, isError)
            }
            printLog(allMsg, isError)
        }
    }

    /**
     * isError picks Logger.error over Logger.info.
     */
    private fun printLog(chunk: String, isError: Boolean = false) {
        if (isError) {
            Logger.error(chunk)
        } else {
            Logger.info(chunk)
        }
    }
}
