/*
 * Header section that inherits the image fields and passes itself, typed as
 * DiscoverCardContentHeader, so the factory overload for that type is chosen.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.fendebex.discover.ui.DiscoverCardTypeFactory

@ParseClassName("DiscoverCardContenHeader")
class DiscoverCardContentHeader : DiscoverCardContentImage() {
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
        discoverCardTypeFactory.type(this)
}
