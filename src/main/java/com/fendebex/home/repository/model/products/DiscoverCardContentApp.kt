/*
 * Data object for an app card; its type() passes itself to the factory, so the factory's
 * DiscoverCardContentApp overload chooses the card's type value.
 */
package com.fendebex.home.repository.model.products

import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.LocalizedData
import com.fendebex.home.ui.DiscoverCardTypeFactory

class DiscoverCardContentApp : DiscoverCardContent {
    override var localizedData: LocalizedData? = null
    var showUnlockFinePrint: Boolean = false
    /**
     * Passing this with its static type makes the compiler pick the DiscoverCardContentApp
     * overload of the factory.
     */
    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) = discoverCardTypeFactory.type(this)
}
