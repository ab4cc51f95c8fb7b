/*
 * Text section stored as a Parse object with an optional text colour, in the same shape as the
 * other section types.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentText")
class DiscoverCardContentText : ParseObject(), DiscoverCardContent {
    var textColor by ParseDelegate<String?>()
    /**
     * Kept only in memory and not saved to Parse, so it starts null on every fetched instance.
     */
    override var localizedData: LocalizedData? = null
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }

}
