/*
 * Second header section that reuses every field of DiscoverCardContentImage.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentHeader2")
class DiscoverCardContentHeader2: DiscoverCardContentImage() {
    /**
     * Overridden so that overload resolution on the factory sees DiscoverCardContentHeader2 rather
     * than the inherited image type.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
