/*
 * Wearable product card content with drawable ids and a sub-icon flag; type dispatches to the
 * factory's DiscoverCardContentWearable overload.
 */
package com.fendebex.app.discover.repository.model.products

import androidx.annotation.DrawableRes
import com.fendebex.app.discover.repository.model.DiscoverCardContent
import com.fendebex.app.discover.repository.model.LocalizedData
import com.fendebex.app.discover.ui.DiscoverCardTypeFactory
import kotlin.properties.Delegates

class DiscoverCardContentWearable : DiscoverCardContent {

    override var localizedData: LocalizedData? = null

    /**
     * Delegates.notNull makes reading topImage before its first assignment throw
     * IllegalStateException, and showSubIcons behaves the same way.
     */
    @get:DrawableRes
    var topImage by Delegates.notNull<Int>()

    /**
     * Being lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    @DrawableRes
    lateinit var footerImages : Array<Int>

    var showSubIcons by Delegates.notNull<Boolean>()

    override fun type(discoverCardTypeFactory: DiscoverCardTypeFactory): Int {
        return discoverCardTypeFactory.type(this)
    }
}
