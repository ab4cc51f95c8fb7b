/*
 * Header section that reuses every field of DiscoverCardContentImage.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContenHeader")
class DiscoverCardContentHeader: DiscoverCardContentImage() {
    /**
     * Overridden so that overload resolution on the factory sees DiscoverCardContentHeader rather
     * than the inherited image type.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
