/*
 * Localized title and subtitle for an image section, stored as Parse fields together with a locale
 * string and a parent link to its DiscoverCardContentImage.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentImageLocalizedData")
class DiscoverCardContentImageLocalizedData : ParseObject(),
    LocalizedData {
    var parent: DiscoverCardContentImage? by ParseDelegate()
    override var locale: String? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
}
