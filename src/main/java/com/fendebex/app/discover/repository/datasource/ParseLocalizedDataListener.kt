/*
 * Callback pair reporting either one loaded card content item or the Parse error that stopped it.
 */
package com.fendebex.app.discover.repository.datasource

import com.parse.ParseException
import com.fendebex.app.discover.repository.model.DiscoverCardContent

internal interface ParseLocalizedDataListener {

    fun success(discoverCardContent: DiscoverCardContent)

    fun error(e: ParseException?)
}
