/*
 * An image section that maps to its own Parse class and reuses every field of
 * DiscoverCardContentImage.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.fendebex.home.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContenHeader")
class DiscoverCardContentHeader : DiscoverCardContentImage() {
    /**
     * Overriding makes `this` statically a header, so the factory's overload is picked for the
     * header rather than for DiscoverCardContentImage.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int =
        discoverCardTypeFactory.type(this)
}
