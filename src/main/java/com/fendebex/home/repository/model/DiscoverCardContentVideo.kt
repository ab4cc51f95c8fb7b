/*
 * A video section stored as a Parse object, with a remote thumbnail file and a local thumbnail
 * value; type hands `this` to the factory as DiscoverCardContentVideo.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentVideo")
class DiscoverCardContentVideo : ParseObject(), DiscoverCardContent {
    /**
     * This is not delegated, so it starts null and is not stored in the Parse record.
     */
    override var localizedData: LocalizedData? = null

    var thumbnail: ParseFile? by ParseDelegate()
    var localThumbnail: Int by ParseDelegate()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
