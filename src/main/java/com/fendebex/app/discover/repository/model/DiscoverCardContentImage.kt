/*
 * Image section stored as a Parse object and left open so the header sections inherit its fields.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentImage")
open class DiscoverCardContentImage: ParseObject(), DiscoverCardContent {
    var image by ParseDelegate<ParseFile?>()
    /**
     * Declared as a non-null Int, unlike the nullable remote image file above.
     */
    var localImage by ParseDelegate<Int>()
    /**
     * A plain property rather than a Parse field, so it is never persisted and stays null until
     * code assigns it.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }

}
