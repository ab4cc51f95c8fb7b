/*
 * Maps each card content class to the R.layout id of its list row. Each content object reaches the
 * matching overload through its own type(this) call. Because every handled class gets a distinct
 * layout resource, the returned Int also tells the card kinds apart.
 */
package com.fendebex.app.discover.ui

import com.fendebex.app.discover.R
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader
import com.fendebex.app.discover.repository.model.DiscoverCardContentHeader2
import com.fendebex.app.discover.repository.model.DiscoverCardContentImage
import com.fendebex.app.discover.repository.model.DiscoverCardContentText
import com.fendebex.app.discover.repository.model.DiscoverCardContentVideo
import com.fendebex.app.discover.repository.model.DiscoverCardContentWeb
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentApp
import com.fendebex.app.discover.repository.model.products.DiscoverCardContentWearable

class DiscoverCardTypeFactoryForListItemLayout : DiscoverCardTypeFactory {

    /**
     * Header and Header2 use separate layouts, so they yield different Ints even though both are
     * headers.
     */
    override fun type(item: DiscoverCardContentHeader): Int {
            return R.layout.recyclerview_row_discover_detail_card_header
    }

    override fun type(item: DiscoverCardContentHeader2): Int {

        return R.layout.recyclerview_row_discover_detail_card_header2
    }

    /**
     * The item argument is never read; only its static type selects which layout id is returned.
     */
    override fun type(item: DiscoverCardContentImage): Int {
        return R.layout.recyclerview_row_discover_detail_card_image
    }

    override fun type(item: DiscoverCardContentWeb): Int {
        return R.layout.recyclerview_row_discover_detail_card_web
    }

    override fun type(item: DiscoverCardContentText): Int {
        TODO("not implemented")
    }

    override fun type(item: DiscoverCardContentVideo): Int {
        return R.layout.recyclerview_row_discover_detail_card_video
    }

    /**
     * The wearable and app product cards each have their own row layout.
     */
    override fun type(item: DiscoverCardContentWearable): Int {
        return R.layout.recyclerview_row_discover_detail_card_wearable
    }

    override fun type(item: DiscoverCardContentApp): Int {
        return R.layout.recyclerview_row_discover_detail_card_app
    }
}
