/*
 * Callback telling whether saving or pinning discover data succeeded.
 */
package com.fendebex.home.repository.datasource

import com.parse.ParseException

interface ParseSaveResultListener {
    fun success()
    fun error(e: ParseException)
}
