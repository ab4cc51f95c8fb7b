package com.fendebex.commons.parse

import com.parse.ParseException
import com.fendebex.commons.util.SbLog

object ParseErrorHandler {
    
    /**
     * Returns true when the error was logged or handled here, and false for a null exception or
     * OBJECT_NOT_FOUND, which callers must deal with.
     */
    fun handleParseError(e: ParseException?): Boolean {
        e?.let { exception ->
            // Check for known issues
            exception.message?.contains("i/o failure")?.let { hasIoFailure ->
                if (hasIoFailure) {
                    // Handle IO failure
                    SbLog.logParseIoFailure(exception)
                    return true
                }
            }
            
            // Handle specific Parse error codes
            when (exception.code) {
                ParseException.INVALID_SESSION_TOKEN -> {
                    // Handle invalid session token
                    handleInvalidSessionToken(exception)
                    return true
                }
                ParseException.OBJECT_NOT_FOUND -> {
                    // Not reported and not handled here
                    return false
                }
                else -> {
                    // Log new unknown errors to CrashLytics
                    SbLog.logToCloudCustom("ParseError", exception, "[Code: ${exception.code}]")
                    return true
                }
            }
        }
        return false
    }
    
    /**
     * Logs the exception to the cloud log with its code.
     */
    private fun handleInvalidSessionToken(e: ParseException) {
        // Log the exception
        SbLog.logToCloudCustom("ParseError", e, "[Code: ${e.code}]")
    }
}
