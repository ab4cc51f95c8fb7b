/*
 * Localized text for a wearable card: locale, title and subtitle from LocalizedData, plus four
 * string lists that start empty rather than null, so callers can append without null checks.
 */
package com.fendebex.app.discover.repository.model.products

import com.fendebex.app.discover.repository.model.LocalizedData
import java.util.ArrayList

class DiscoverCardContentWearableLocalizedData : LocalizedData {
    /**
     * Null until a caller assigns a card.
     */
    var parent: DiscoverCardContentWearable? = null

    override var locale: String? = null
    override var title: String? = null
    override var subtitle: String? = null
    var subtitles: ArrayList<String> = arrayListOf()
    var subTexts : ArrayList<String> = arrayListOf()
    var footerTitles : ArrayList<String> = arrayListOf()
    var footerTexts : ArrayList<String> = arrayListOf()
}
