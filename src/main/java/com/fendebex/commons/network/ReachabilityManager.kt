package com.fendebex.commons.network

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.fendebex.commons.util.SbLog
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Lightweight network reachability monitor for the Parse server.
 *
 * Pings the configured Parse server periodically; while unreachable it retries at a shorter interval.
 * The base URL is used for reachability (HTTP HEAD request).
 */
object ReachabilityManager {

    private const val PARSE_PING_INTERVAL_MS = 60_000L
    private const val PARSE_RETRY_WHEN_UNREACHABLE_MS = 5_000L
    private const val GENERAL_PING_INTERVAL_MS = 300_000L
    private const val PING_TIMEOUT_MS = 5_000
    /**
     * Codes from 0 to 403 mean the server answered, including 401 and 403. A code of 404 or above
     * counts as unreachable, and so does -1, which is returned when the response is not valid
     * HTTP.
     */
    private const val MAX_REACHABLE_STATUS_CODE = 403 // highest status code still counted as reachable

    /**
     * Fields are written on the main thread and read on the executor thread, so they are volatile.
     */
    @Volatile
    private var parseServerUrl: String? = null

    @Volatile
    private var isParseServerReachable = true

    @Volatile
    private var isMonitoring = false

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A single thread runs pings one at a time. One ping can take up to 5 s to connect plus 5 s to
     * read, which delays any queued ping.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Set the Parse server base URL to ping. A null or blank URL clears it.
     */
    @JvmStatic
    fun setParseServerUrl(url: String?) {
        // A blank URL is stored as null, and doPingParseServer then reports the server as
        // reachable.
        parseServerUrl = url?.takeIf { it.isNotBlank() }
    }

    /**
     * Returns whether the Parse server was considered reachable on the last ping.
     * Default is true until the first ping completes.
     */
    @JvmStatic
    fun isParseServerReachable(): Boolean = isParseServerReachable

    /**
     * Start monitoring Parse server reachability. Pings immediately, then every 1 min;
     * if unreachable, retries every 5 s until reachable again.
     */
    @JvmStatic
    fun startMonitoring() {
        // Without this guard, a second start would post parsePingRunnable on a second chain and
        // double the ping rate.
        if (isMonitoring) return
        isMonitoring = true
        runParsePingOnce()
    }

    /**
     * Stop monitoring reachability.
     */
    @JvmStatic
    fun stopMonitoring() {
        isMonitoring = false
        // This only removes pings that are still waiting. A ping already on the executor still
        // updates the flag, but it will not reschedule because isMonitoring is false.
        mainHandler.removeCallbacks(parsePingRunnable)
    }

    /**
     * Ping the Parse server once on a background thread. Callback is invoked on the main thread.
     */
    @JvmStatic
    fun checkParseServerReachable(callback: (Boolean) -> Unit) {
        executor.execute {
            val reachable = doPingParseServer()
            mainHandler.post {
                // The flag is updated before the callback, so the callback and later readers see
                // the same value.
                isParseServerReachable = reachable
                callback(reachable)
            }
        }
    }

    private fun runParsePingOnce() {
        executor.execute {
            val reachable = doPingParseServer()
            mainHandler.post {
                isParseServerReachable = reachable
                if (isMonitoring) scheduleNextParsePing()
            }
        }
    }

    private fun pingParseServer(onComplete: () -> Unit) {
        executor.execute {
            val reachable = doPingParseServer()
            mainHandler.post {
                isParseServerReachable = reachable
                onComplete()
            }
        }
    }

    private fun scheduleNextParsePing() {
        if (!isMonitoring) return
        // The delay depends on the result just stored: 60 s while reachable, 5 s while
        // unreachable.
        val delay = if (isParseServerReachable) PARSE_PING_INTERVAL_MS else PARSE_RETRY_WHEN_UNREACHABLE_MS
        mainHandler.postDelayed(parsePingRunnable, delay)
    }

    private val parsePingRunnable = object : Runnable {
        override fun run() {
            // Stops a run that was already dequeued when stopMonitoring was called.
            if (!isMonitoring) return
            pingParseServer {
                mainHandler.post { scheduleNextParsePing() }
            }
        }
    }

    /**
     * Performs one HTTP HEAD request to the Parse server. Must run on a background thread.
     * Returns true if the server responds with a status code from 0 to 403, false otherwise.
     */
    private fun doPingParseServer(): Boolean {
        // With no URL configured, the server is assumed reachable.
        val baseUrl = parseServerUrl ?: return true // no URL configured, assume reachable
        Log.d("ReachabilityManager", "Pinging: $baseUrl ")
        return try {
            // A malformed URL throws here and falls into the catch, which returns false.
            val conn = URL(baseUrl).openConnection()
            (conn as? HttpURLConnection)?.let { httpConn ->
                try {
                    httpConn.requestMethod = "HEAD"
                    httpConn.connectTimeout = PING_TIMEOUT_MS
                    httpConn.readTimeout = PING_TIMEOUT_MS
                    httpConn.instanceFollowRedirects = true
                    val code = httpConn.responseCode
                    code in 0..MAX_REACHABLE_STATUS_CODE
                } finally {
                    httpConn.disconnect()
                }
            } ?: true
        } catch (e: Exception) {
            SbLog.log(e)
            false
        }
    }
}
