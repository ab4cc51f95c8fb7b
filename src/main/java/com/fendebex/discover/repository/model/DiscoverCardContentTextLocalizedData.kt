package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

/**
 * Localized strings for a text section, stored as Parse fields with a locale and a parent link,
 * adding a body text beyond the shared title and subtitle.
 */
@ParseClassName("DiscoverCardContentTextLocalizedData")
class DiscoverCardContentTextLocalizedData : ParseObject(),
    LocalizedData {
    var parent: DiscoverCardContentText? by ParseDelegate()
    override var locale: String? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
    var bodyText: String? by ParseDelegate()
}
