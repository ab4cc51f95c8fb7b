package com.fendebex.discover.repository.model.products

import com.fendebex.discover.repository.model.DiscoverCardContent
import com.fendebex.discover.repository.model.LocalizedData
import com.fendebex.discover.ui.DiscoverCardTypeFactory

/**
 * The app section of a product card; built locally, never read from Parse.
 */
class DiscoverCardContentApp : DiscoverCardContent {
    override var localizedData: LocalizedData? = null
    var showUnlockFinePrint: Boolean = false

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) = discoverCardTypeFactory.type(this)
}
