/*
 * Factory with one type overload per card content class. Each content class calls type(this), so
 * the compiler, not a runtime check, chooses the overload from the caller's static type.
 * Implementations map every class to an Int.
 */
package com.fendebex.app.discover.ui

import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentText
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearable

interface DiscoverCardTypeFactory {

    /**
     * Adding a content class needs a new overload here, and every implementation must then supply
     * it or the code will not compile.
     */
    fun type(item: DiscoverCardContentHeader2): Int

    fun type(item: DiscoverCardContentHeader): Int

    fun type(item: DiscoverCardContentImage): Int

    fun type(item: DiscoverCardContentText): Int

    fun type(item: DiscoverCardContentVideo): Int

    fun type(item: DiscoverCardContentWeb): Int

    fun type(item: DiscoverCardContentApp): Int

    fun type(item: DiscoverCardContentWearable) : Int
}
