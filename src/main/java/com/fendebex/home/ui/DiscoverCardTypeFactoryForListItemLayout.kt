/*
 * Implements the factory by mapping each card content class to its list row layout resource. Every
 * layout resource ID is a distinct Int, so the same value can both identify the row kind and name
 * the layout to inflate. Video, web, app and wearable cards each get their own row layout, as do
 * both header variants and image cards. Callers reach these methods through the content's type()
 * method, and the Kotlin compiler picks the overload from the content's class. A new content class
 * needs its own overload here, returning its layout.
 */
package com.fendebex.home.ui

import com.fendebex.home.R
import com.fendebex.home.repository.model.DiscoverCardContentHeader
import com.fendebex.home.repository.model.DiscoverCardContentHeader2
import com.fendebex.home.repository.model.DiscoverCardContentImage
import com.fendebex.home.repository.model.DiscoverCardContentText
import com.fendebex.home.repository.model.DiscoverCardContentVideo
import com.fendebex.home.repository.model.DiscoverCardContentWeb
import com.fendebex.home.repository.model.products.DiscoverCardContentApp
import com.fendebex.home.repository.model.products.DiscoverCardContentWearable

class DiscoverCardTypeFactoryForListItemLayout : DiscoverCardTypeFactory {
    override fun type(item: DiscoverCardContentHeader): Int =
        R.layout.recyclerview_row_discover_detail_card_header

    override fun type(item: DiscoverCardContentHeader2): Int =
        R.layout.recyclerview_row_discover_detail_card_header2

    override fun type(item: DiscoverCardContentImage): Int =
        R.layout.recyclerview_row_discover_detail_card_image

    override fun type(item: DiscoverCardContentText): Int = TODO("not implemented")

    override fun type(item: DiscoverCardContentVideo): Int =
        R.layout.recyclerview_row_discover_detail_card_video

    override fun type(item: DiscoverCardContentWeb): Int =
        R.layout.recyclerview_row_discover_detail_card_web

    override fun type(item: DiscoverCardContentApp): Int =
        R.layout.recyclerview_row_discover_detail_card_app

    override fun type(item: DiscoverCardContentWearable): Int =
        R.layout.recyclerview_row_discover_detail_card_wearable
}
