/*
 * Card content for an app product: type passes this to the factory, so overload resolution picks
 * the DiscoverCardContentApp method and the factory decides the returned Int.
 */
package com.fendebex.app.discover.repository.model.products

import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.LocalizedData
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory

class DiscoverCardContentApp : DiscoverCardContent {

    override var localizedData: LocalizedData? = null

    var showUnlockFinePrint: Boolean = false

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
