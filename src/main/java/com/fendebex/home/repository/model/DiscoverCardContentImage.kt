/*
 * An image section stored as a Parse object, with a remote image file and a local image value; it
 * is open so the header classes inherit these fields.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseFile
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentImage")
open class DiscoverCardContentImage : ParseObject(), DiscoverCardContent {
    /**
     * This is a plain field, not delegated, so it starts null and is not kept in the Parse record;
     * it stays null until code sets it.
     */
    override var localizedData: LocalizedData? = null

    var image: ParseFile? by ParseDelegate()
    var localImage: Int by ParseDelegate()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
