/*
 * Callback for reporting a failed Parse query; the exception may be null.
 */
package com.fendebex.commons.parse

import com.parse.ParseException

interface QueryParseResultListener {
    fun onError(e: ParseException?)
}
