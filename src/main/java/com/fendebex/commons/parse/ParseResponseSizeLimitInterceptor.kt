/*
 * An OkHttp interceptor that caps how many response bytes a Parse request may deliver. The cap is
 * checked twice. A declared Content-Length over the limit fails at once, before the body is read.
 * Otherwise the body is wrapped so each read adds to a running total and throws once the total
 * passes the cap. Both paths log the request method and URL through the shared companion logger,
 * then raise IOException so the caller sees a network failure.
 */
package com.fendebex.commons.parse

import android.util.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

/**
 * Interceptor that rejects Parse responses exceeding a size limit.
 *
 * Checks the Content-Length of the response and aborts if it is too large;
 * otherwise the body is wrapped so that reading past the limit fails.
 */
class ParseResponseSizeLimitInterceptor(
    private val maxResponseBytes: Long = DEFAULT_MAX_RESPONSE_BYTES
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)

        // A response with no body has nothing to measure and passes through unchanged.
        val responseBody = response.body

        if (responseBody == null) {
            return response
        }

        // This is -1 when the length is unknown, for example with chunked transfer. Then the check
        // below never fires and only the streaming guard applies.
        val contentLength = responseBody.contentLength()

        if (contentLength > maxResponseBytes) {
            logOversizedResponse(request, contentLength, "content-length")
            // Closing the body before throwing frees the connection, since no caller will ever get
            // this response.
            responseBody.close()
            throw IOException(
                "Parse response too large: $contentLength bytes (limit: $maxResponseBytes bytes)"
            )
        }

        // The new response keeps the original headers and status; only the body is swapped for the
        // counting wrapper.
        val limitedBody = LimitedResponseBody(responseBody, maxResponseBytes, request)
        return response.newBuilder()
            .body(limitedBody)
            .build()
    }

    private class LimitedResponseBody(
        private val delegate: ResponseBody,
        private val maxBytes: Long,
        private val request: Request
    ) : ResponseBody() {
        /**
         * This is built on the first source() call and reused, so every caller reads through one
         * counter instead of restarting the count.
         */
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? = delegate.contentType()
        override fun contentLength(): Long = delegate.contentLength()

        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                // The limit sits below the buffer, so bytes the buffer reads ahead are counted
                // too, not only what the caller takes.
                bufferedSource = limitSource(delegate.source(), maxBytes).buffer()
            }
            return bufferedSource!!
        }

        private fun limitSource(source: Source, maxBytes: Long): Source {
            return object : ForwardingSource(source) {
                private var totalBytesRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // End of stream (-1) is passed on without touching the total.
                    if (bytesRead == -1L) return -1L

                    totalBytesRead += bytesRead

                    // The check is strictly greater than, so a body of exactly maxBytes is
                    // allowed. With the default of 20 × 1024 × 1024 = 20,971,520 bytes, reading
                    // byte 20,971,521 throws.
                    if (totalBytesRead > maxBytes) {
                        logOversizedResponse(request, totalBytesRead, "streamed-bytes")
                        throw IOException(
                            "Parse response exceeded limit: $totalBytesRead bytes (limit: $maxBytes bytes)"
                        )
                    }

                    return bytesRead
                }
            }
        }

        /**
         * Closing goes to the original body, which releases its underlying stream.
         */
        override fun close() {
            delegate.close()
        }
    }

    companion object {
        private const val TAG = "ParseRespSizeLimit"

        /** Default 20MB response limit - adjust based on your largest expected response */
        private const val DEFAULT_MAX_RESPONSE_BYTES = 20L * 1024 * 1024

        /**
         * Kept in the companion so both the header check and the nested streaming source can call
         * it. The source label tells which check fired.
         */
        private fun logOversizedResponse(request: Request, responseSize: Long, source: String) {
            Log.w(
                TAG, "Oversized Parse response " +
                        "($source): $responseSize bytes for ${request.method} ${request.url}"
            )
        }
    }
}
