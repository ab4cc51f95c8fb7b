package com.fendebex.discover.ui

import com.fendebex.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.discover.repository.model.DiscoverCardContentImage
import com.fendebex.discover.repository.model.DiscoverCardContentText
import com.fendebex.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.discover.repository.model.products.DiscoverCardContentWearable

/**
 * One overload per content class; each content class calls type(this) from its own body.
 */
interface DiscoverCardTypeFactory {
    fun type(item: DiscoverCardContentHeader): Int
    fun type(item: DiscoverCardContentHeader2): Int
    fun type(item: DiscoverCardContentImage): Int
    fun type(item: DiscoverCardContentText): Int
    fun type(item: DiscoverCardContentVideo): Int
    fun type(item: DiscoverCardContentWeb): Int
    fun type(item: DiscoverCardContentApp): Int
    fun type(item: DiscoverCardContentWearable): Int
}
