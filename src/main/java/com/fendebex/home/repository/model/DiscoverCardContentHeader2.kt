/*
 * A second header variant of the image section, mapped to its own Parse class and reusing the
 * image fields.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentHeader2")
class DiscoverCardContentHeader2 : DiscoverCardContentImage() {
    /**
     * Overriding makes `this` statically DiscoverCardContentHeader2, so the factory sees this
     * class, not the parent image class.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
