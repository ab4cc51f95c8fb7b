/*
 * Video section stored as a Parse object that carries a thumbnail file and an Int localThumbnail.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentVideo")
class DiscoverCardContentVideo: ParseObject(), DiscoverCardContent {
    var thumbnail by ParseDelegate<ParseFile?>()
    /**
     * Non-null Int, in contrast to the nullable thumbnail file.
     */
    var localThumbnail by ParseDelegate<Int>()
    /**
     * Kept only in memory, so it stays null until code assigns it.
     */
    override var localizedData: LocalizedData? = null

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
