/*
 * Logs each HTTP exchange through the SDK logger. For the request it writes the method and URL,
 * then the body if it reads as text. For the response it writes the status line and any readable
 * body, or it logs the failure before rethrowing it. The response body is only cloned for logging,
 * so the response returned down the chain is left unread. A short sample of each body decides
 * whether it is printed as text.
 */
package com.obnenor.gandalf.network.interceptor

import com.obnenor.gandalf.utils.Logger

import java.io.EOFException
import java.nio.charset.Charset

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders

import okio.Buffer
import okio.GzipSource

/**
 * Custom implementation of logging interceptor
 */
internal class HttpLogInterceptor : Interceptor {

    companion object {
        /**
         * Returns true if the body in question probably contains human readable text.
         */
        fun isPlaintext(buffer: Buffer): Boolean {
            try {
                val prefix = Buffer()
                // Only the first 64 bytes are sampled. For example, a 10-byte body copies 10
                // bytes, and copyTo leaves the source buffer unread.
                val byteCount = if (buffer.size < 64) buffer.size else 64L
                buffer.copyTo(prefix, 0, byteCount)
                // At most 16 code points are checked. An empty body exits at once and counts as
                // text.
                for (i in 0..15) {
                    if (prefix.exhausted()) {
                        break
                    }
                    val codePoint = prefix.readUtf8CodePoint()
                    // Tabs and newlines pass, but any other control character, such as NUL, marks
                    // the body as binary.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                return true
            } catch (e: EOFException) {
                return false // Truncated UTF-8 sequence.
            }
        }

        /**
         * Returns true if the body uses a content encoding other than identity or gzip.
         */
        private fun bodyHasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"]
            return contentEncoding != null &&
                !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
        }
    }

    private val utf8 = Charset.forName("UTF-8")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Logger.log("--> ${request.method()} ${request.url()}")
        val requestBody = request.body()
        if (requestBody != null) {
            val buffer = Buffer()
            // The body is written into a local buffer, and the log reads that buffer.
            requestBody.writeTo(buffer)
            val contentType = requestBody.contentType()
            // Falls back to UTF-8 when there is no content type or the content type names no
            // charset.
            val charset: Charset = contentType?.charset(utf8) ?: utf8
            Logger.log("")

            if (isPlaintext(buffer)) {
                Logger.log(buffer.readString(charset))
                Logger.log("--> END ${request.method()}")
            } else {
                Logger.log("--> END ${request.method()}")
            }
        }
        // perform actual network call
        val response = try {
            // Any exception is logged and then rethrown unchanged, so callers still see the
            // failure.
            chain.proceed(chain.request())
        } catch (e: Exception) {
            Logger.logError("<-- HTTP FAILED: $e")
            throw e
        }

        val message = response.message()
        Logger.log("<-- HTTP RESULT: ${response.code()}${if (message.isEmpty()) "" else " $message"} ${response.request().url()}")

        val responseBody = response.body()
        // A missing body gives 0. OkHttp reports an unknown length as -1, so such a body still
        // passes the non-zero check below and gets printed.
        val contentLength = responseBody?.contentLength() ?: 0L

        if (responseBody == null || !HttpHeaders.hasBody(response)) {
            Logger.log("<-- END HTTP")
        } else if (bodyHasUnknownEncoding(response.headers())) {
            Logger.log("<-- END HTTP (encoded body omitted)")
        } else {
            val source = responseBody.source()
            // Requesting Long.MAX_VALUE loads the whole body into the source's own buffer. That is
            // the buffer the caller reads later, so here it is only cloned and never consumed.
            source.request(Long.MAX_VALUE) // Buffer the entire body
            var buffer = source.buffer

            // A gzip-encoded response is decompressed for the log.
            if ("gzip".equals(response.headers()["Content-Encoding"], ignoreCase = true)) {
                // The clone is decompressed into a fresh buffer, which leaves the compressed bytes
                // in place for the caller.
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            }

            val contentType = responseBody.contentType()
            val charset: Charset = contentType?.charset(utf8) ?: utf8

            if (!isPlaintext(buffer)) {
                Logger.log("")
                Logger.log("<-- END HTTP")
                return response
            }

            if (contentLength != 0L) {
                Logger.log("")
                Logger.log(buffer.clone().readString(charset))
            }

            Logger.log("<-- END HTTP")
        }

        return response
    }
}
