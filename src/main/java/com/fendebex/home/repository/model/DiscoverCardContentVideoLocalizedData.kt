/*
 * Per-locale strings for a video section: the shared locale, title and subtitle plus a videoUrl,
 * with parent pointing to its DiscoverCardContentVideo.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentVideoLocalizedData")
class DiscoverCardContentVideoLocalizedData : ParseObject(), LocalizedData {

    var parent: DiscoverCardContentVideo? by ParseDelegate()
    override var locale: String? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
    var videoUrl: String? by ParseDelegate()
}
