package com.fendebex.home.repository.datasource

import com.parse.ParseException
import com.fendebex.home.repository.model.DiscoverCardContent

/**
 * Callback receiving localized discover card content or an error
 */
interface ParseLocalizedDataListener {
    fun success(discoverCardContent: DiscoverCardContent)
    /**
     * Called instead of success when loading the localized content fails.
     */
    fun error(e: ParseException)
}
