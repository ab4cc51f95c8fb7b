/*
 * Data object for a wearable card; its type() hands itself to the factory's
 * DiscoverCardContentWearable overload, as the app card does.
 */
package com.fendebex.home.repository.model.products

import com.fendebex.home.repository.model.DiscoverCardContent
import com.fendebex.home.repository.model.LocalizedData
import com.fendebex.home.ui.DiscoverCardTypeFactory
import kotlin.properties.Delegates

class DiscoverCardContentWearable : DiscoverCardContent {
    /**
     * Reading this before it is assigned throws IllegalStateException, so whatever builds the card
     * must set it first.
     */
    var topImage by Delegates.notNull<Int>()
    override var localizedData: LocalizedData? = null
    var showSubIcons by Delegates.notNull<Boolean>()
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var footerImages: Array<Int>

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory) =
            discoverCardTypeFactory.type(this)
}
