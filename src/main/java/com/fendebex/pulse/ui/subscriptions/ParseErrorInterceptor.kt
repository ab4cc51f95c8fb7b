package com.fendebex.pulse.ui.subscriptions

import android.app.Activity
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fendebex.commons.util.SharedPreferencesUtils
import com.fendebex.pulse.ui.base.App
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

/**
 * Interceptor for Parse requests, with helpers to report failed requests to Firebase Crashlytics.
 */
class ParseErrorInterceptor(
    private val currentActivityProvider: () -> Activity
) : Interceptor {

    companion object {
        /**
         * Request bodies over 16 KiB (16384 bytes) are logged as a placeholder instead of their
         * content.
         */
        private const val MAX_LOGGED_REQUEST_BODY_BYTES = 16 * 1024L
        private const val MAX_LOGGED_RESPONSE_BODY_BYTES = 64 * 1024L
        private const val SUPPORT_IMPERSONATION_FUNCTION_PATH = "/functions/createSupportImpersonationSession"
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val reqUrl = request.url.toString()
        // the body of support impersonation requests is never read for logging
        val allowRequestBodyLogging = !request.url.encodedPath.endsWith(SUPPORT_IMPERSONATION_FUNCTION_PATH)
        // The body is read before the request proceeds. The result is null when there is no body
        // or the path is the impersonation function.
        val paramsString = request.body?.let { body ->
            if (allowRequestBodyLogging) {
                safeRequestBodyForLogging(body)
            } else {
                null
            }
        }

        val response = chain.proceed(request)

        // Whether the alert dialog for server errors is enabled
        val showServerErrorDebugAlertDialog: Boolean =
            SharedPreferencesUtils.getBoolean(App.instance().applicationContext, "show_server_error_debug_alert_dialog", true)

        val requestSucceeded = response.isSuccessful

        // The response is passed on unchanged.
        return response
    }

    /**
     * Sends the error report to Firebase.
     * @param code The error code reported, can be null for exceptions etc.
     * @param message The full error message on why we have this error
     * @param url The url of the request that we're handling
     * @param params The parameters of the request in a more user-friendly format
     * @param serverResponse The server response message if available
     * @param exception The exception we received if a network exception occurred
     */
    private fun reportError(
        code: Int? = null,
        message: String?,
        url: String,
        params: String,
        serverResponse: String,
        exception: Throwable? = null
    ) {
        // A null code is logged as a network exception.
        Log.e("Parse error", "${code ?: "network exception"}: $message \n URL: $url \n Params: $params \n Response: $serverResponse", exception)
        val crashlytics = FirebaseCrashlytics.getInstance()

        Log.d("MC_", "Parse ${if (code != null) "request failed" else "network exception"}")
        // This is "?" when there is no code, used only in the generated exception message.
        val displayCode = code?.toString() ?: "?"

        // Custom keys are attached to the exception recorded next.
        crashlytics.setCustomKey("parse_request_url", url)
        crashlytics.setCustomKey("parse_request_params", params)
        crashlytics.setCustomKey("parse_server_response", serverResponse)
        if (exception != null) {
            crashlytics.recordException(exception)
        } else {
            // Without a thrown exception, an IOException with the code and message is recorded so
            // the failure still shows up.
            crashlytics.recordException(IOException("Parse error ($displayCode): $message"))
        }
    }

    /**
     * Returns the body text or a placeholder, and never throws.
     */
    private fun safeRequestBodyForLogging(body: RequestBody): String {
        val contentLength = body.contentLength()
        if (contentLength > MAX_LOGGED_REQUEST_BODY_BYTES) {
            return "<request body omitted; contentLength=$contentLength bytes>"
        }
        // OkHttp reports -1 when the length is unknown, so the body is not buffered.
        if (contentLength == -1L) {
            return "<request body omitted; unknown content length>"
        }
        return try {
            Buffer().use { buffer ->
                body.writeTo(buffer)
                // The body is decoded as UTF-8 whatever its content type.
                buffer.readUtf8()
            }
        } catch (e: Exception) {
            "<request body unavailable: ${e.message ?: "unknown error"}>"
        }
    }
}
