package com.fendebex.discover.ui

import com.fendebex.discover.R
import com.fendebex.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.discover.repository.model.DiscoverCardContentImage
import com.fendebex.discover.repository.model.DiscoverCardContentText
import com.fendebex.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.discover.repository.model.products.DiscoverCardContentWearable

/**
 * Returns the row layout for each content class; DiscoverDetailAdapter uses it as the view type
 * and inflates it.
 */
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
