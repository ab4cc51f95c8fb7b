/*
 * Callback reporting a finished save with no payload, or a possibly null ParseException.
 */
package com.fendebex.discover.repository.datasource

import com.parse.ParseException

interface ParseSaveResultListener {
    fun success()
    fun error(e: ParseException?)
}
