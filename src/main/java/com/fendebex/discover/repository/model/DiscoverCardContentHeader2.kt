/*
 * Second header section that reuses the image fields and passes itself as
 * DiscoverCardContentHeader2, so the factory overload for that type is chosen.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.fendebex.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContentHeader2")
class DiscoverCardContentHeader2 : DiscoverCardContentImage() {
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
        discoverCardTypeFactory.type(this)
}
