/*
 * Holds the title, subtitle and videoUrl of a video section for one locale, so each locale can
 * carry its own video address; parent links it back to the DiscoverCardContentVideo.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentVideoLocalizedData")
class DiscoverCardContentVideoLocalizedData : ParseObject(), LocalizedData {
    var parent by ParseDelegate<DiscoverCardContentVideo?>()
    override var locale by ParseDelegate<String?>()
    override var title by ParseDelegate<String?>()
    override var subtitle by ParseDelegate<String?>()
    var videoUrl by ParseDelegate<String?>()
}
