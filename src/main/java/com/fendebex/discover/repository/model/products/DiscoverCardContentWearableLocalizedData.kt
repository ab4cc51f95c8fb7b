package com.fendebex.discover.repository.model.products

import com.fendebex.discover.repository.model.LocalizedData

/**
 * Texts of a wearable section. The lists are kept in step by index: subtitles with subTexts,
 * footerTitles with footerTexts.
 */
class DiscoverCardContentWearableLocalizedData : LocalizedData {
    override var title: String? = null
    override var subtitle: String? = null
    override var locale: String? = null
    var parent: DiscoverCardContentWearable? = null
    var subtitles: ArrayList<String> = ArrayList()
    var subTexts: ArrayList<String> = ArrayList()
    var footerTitles: ArrayList<String> = ArrayList()
    var footerTexts: ArrayList<String> = ArrayList()
}
