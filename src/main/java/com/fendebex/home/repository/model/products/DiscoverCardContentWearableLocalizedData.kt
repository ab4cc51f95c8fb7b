/*
 * Localized text for a wearable card, with parallel string lists for subtitles, sub texts, footer
 * titles and footer texts, plus a link to the owning card.
 */
package com.fendebex.home.repository.model.products

import com.fendebex.home.repository.model.LocalizedData

class DiscoverCardContentWearableLocalizedData : LocalizedData {
    override var title: String? = null
    override var subtitle: String? = null
    /**
     * Back-reference to the card; it stays null until a caller sets it.
     */
    var parent: DiscoverCardContentWearable? = null
    override var locale: String? = null
    /**
     * Each list starts empty rather than null, so callers can append to it without a null check.
     */
    var subtitles: ArrayList<String> = ArrayList()
    var subTexts: ArrayList<String> = ArrayList()
    var footerTitles: ArrayList<String> = ArrayList()
    var footerTexts: ArrayList<String> = ArrayList()
}
