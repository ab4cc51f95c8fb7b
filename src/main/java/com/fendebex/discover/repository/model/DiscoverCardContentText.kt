package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.discover.ui.DiscoverCardTypeFactory

/**
 * Text section backed by Parse that keeps an optional text colour string and, like the other
 * sections, hands itself to the factory's matching type overload.
 */
@ParseClassName("DiscoverCardContentText")
class DiscoverCardContentText : ParseObject(), DiscoverCardContent {

    var textColor: String? by ParseDelegate()

    /**
     * Held in memory rather than as a Parse field, so it stays null until assigned after loading.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
        discoverCardTypeFactory.type(this)
}
