package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

/**
 * Localized strings for a video section, stored as Parse fields with a locale and a parent link,
 * adding a video URL to the shared title and subtitle.
 */
@ParseClassName("DiscoverCardContentVideoLocalizedData")
class DiscoverCardContentVideoLocalizedData : ParseObject(),
    LocalizedData {
    var parent: DiscoverCardContentVideo? by ParseDelegate()
    override var locale: String? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
    var videoUrl: String? by ParseDelegate()
}
