/*
 * Callback pair reporting one loaded DiscoverCardContent, or else a non-null ParseException on
 * failure.
 */
package com.fendebex.discover.repository.datasource

import com.parse.ParseException
import com.fendebex.home.repository.model.DiscoverCardContent

interface ParseLocalizedDataListener {
    fun success(discoverCardContent: DiscoverCardContent)
    fun error(e: ParseException)
}
