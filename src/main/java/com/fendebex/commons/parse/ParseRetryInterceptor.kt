/*
 * Retries idempotent Parse requests inside an OkHttp chain. GET and HEAD may be retried; every
 * other method is sent once. A response of 502, 503 or 504 or an IOException triggers another try
 * after a backoff sleep. The final attempt's response is returned whatever its code.
 */
package com.fendebex.commons.parse

import java.io.IOException
import java.io.InterruptedIOException
import kotlin.math.min
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retry transient network errors for Parse requests.
 *
 * Only retries idempotent requests (GET/HEAD). Uses exponential backoff with jitter.
 */
class ParseRetryInterceptor @JvmOverloads constructor(
    private val maxAttempts: Int = 2,
    private val baseDelayMs: Long = 400L,
    private val maxDelayMs: Long = 4000L
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val method = request.method.uppercase()
        if (method != "GET" && method != "HEAD") {
            return chain.proceed(request)
        }

        var lastError: IOException? = null
        var lastResponse: Response? = null

        repeat(maxAttempts) { index ->
            try {
                val response = chain.proceed(request)
                lastResponse = response
                // On the last index the response is returned even with a 5xx code, so the caller
                // always gets the final server answer.
                if (response.code !in setOf(502, 503, 504) || index == maxAttempts - 1) {
                    return response
                }
                // The discarded 5xx response is closed so its connection is released before the
                // next attempt.
                response.close()
                lastResponse = null
            } catch (error: IOException) {
                lastError = error
            }

            delayWithJitter(index + 1)
        }

        // When no attempt produced a response, the last IOException is rethrown. If maxAttempts is
        // 0, the loop never runs and a new IOException is thrown.
        return lastResponse ?: throw lastError ?: IOException(
            "Parse request failed after $maxAttempts attempts"
        )
    }

    private fun delayWithJitter(attempt: Int) {
        // The delay doubles with each attempt and is capped at maxDelayMs. With the defaults,
        // attempt 1 gives 400 ms, with ±80 ms jitter (320–480 ms), and attempt 2 gives 800 ms
        // (640–960 ms).
        val backoff = baseDelayMs * (1L shl (attempt - 1))
        val cappedDelay = min(backoff, maxDelayMs)
        val jitter = (cappedDelay * 0.2).toLong()
        val jitteredDelay = cappedDelay - jitter + Random.nextLong(0, jitter * 2 + 1)
        try {
            Thread.sleep(jitteredDelay)
        } catch (error: InterruptedException) {
            // Keep the interrupt status and stop retrying.
            Thread.currentThread().interrupt()
            throw InterruptedIOException("Parse request retry interrupted")
        }
    }
}
