/*
 * Reports a finished save: success() carries no data, error() the failure.
 */
package com.fendebex.app.discover.repository.datasource

import com.parse.ParseException

interface ParseSaveResultListener {

    fun success()

    fun error(e: ParseException?)
}
