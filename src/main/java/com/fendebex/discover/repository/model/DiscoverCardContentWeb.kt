/*
 * A Parse-backed discover card whose content is a web address stored through ParseDelegate;
 * localizedData is a plain field, not a Parse column.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentWeb")
class DiscoverCardContentWeb : ParseObject(), DiscoverCardContent {

    override var localizedData: LocalizedData? = null
    var url: String by ParseDelegate()

    /**
     * Double dispatch: passing this lets the factory pick its overload for web content.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
