/*
 * Visitor-style factory with one type() overload per card content class. Each content class calls
 * type(this), so the overload is chosen at compile time from the content's own class, with no
 * instanceof checks. Adding a content class means adding an overload here and in every
 * implementation.
 */
package com.fendebex.home.ui

import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentText
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable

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
