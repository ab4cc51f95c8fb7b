/*
 * Web section stored as a Parse object whose url is declared non-null, unlike most fields in these
 * models.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentWeb")
class DiscoverCardContentWeb: ParseObject(), DiscoverCardContent {
    var url by ParseDelegate<String>()
    /**
     * Not a Parse field, so it is never saved and starts null.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
