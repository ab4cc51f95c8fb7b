/*
 * A text section stored as a Parse object with a text colour; type passes `this` as
 * DiscoverCardContentText so the factory resolves that overload.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentText")
class DiscoverCardContentText : ParseObject(), DiscoverCardContent {
    var textColor: String? by ParseDelegate()
    /**
     * This is not delegated, so it starts null and lives only in memory.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
