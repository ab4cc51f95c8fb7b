/*
 * Image section backed by Parse, holding a remote image file and a local image id through
 * ParseDelegate; it is open so both header sections inherit these fields.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentImage")
open class DiscoverCardContentImage : ParseObject(), DiscoverCardContent {

    var image: ParseFile? by ParseDelegate()
    var localImage: Int by ParseDelegate()

    /**
     * Plain property outside the Parse fields, so it starts null until code assigns it.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
        discoverCardTypeFactory.type(this)
}
