package com.fendebex.discover.repository.model.products

import com.fendebex.discover.repository.model.DiscoverCardContent
import com.fendebex.discover.repository.model.LocalizedData
import com.fendebex.discover.ui.DiscoverCardTypeFactory

/**
 * A wearable feature section, built locally. Image values are drawable resource ids; 0 and an
 * empty array mean none.
 */
class DiscoverCardContentWearable : DiscoverCardContent {
    var topImage: Int = 0
    override var localizedData: LocalizedData? = null
    var showSubIcons: Boolean = false
    var footerImages: Array<Int> = emptyArray()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) = discoverCardTypeFactory.type(this)
}
