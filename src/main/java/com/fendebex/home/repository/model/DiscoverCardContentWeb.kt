/*
 * A web section stored as a Parse object with a non-null url; type passes `this` as
 * DiscoverCardContentWeb to the factory.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentWeb")
class DiscoverCardContentWeb : ParseObject(), DiscoverCardContent {
    /**
     * This is a plain in-memory field that starts null, unlike url, which goes through
     * ParseDelegate.
     */
    override var localizedData: LocalizedData? = null

    var url: String by ParseDelegate()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
