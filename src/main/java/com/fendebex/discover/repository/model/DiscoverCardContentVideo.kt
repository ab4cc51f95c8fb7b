/*
 * Video section backed by Parse, keeping a remote thumbnail file and a local thumbnail id through
 * ParseDelegate and passing itself to the factory's DiscoverCardContentVideo overload.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentVideo")
class DiscoverCardContentVideo : ParseObject(), DiscoverCardContent {

    var thumbnail: ParseFile? by ParseDelegate()
    var localThumbnail: Int by ParseDelegate()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
        discoverCardTypeFactory.type(this)

    /**
     * Plain in-memory property, not a Parse field, that starts null until localized data is
     * attached.
     */
    override var localizedData: LocalizedData? = null

}
