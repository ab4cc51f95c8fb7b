/*
 * Per-locale title and subtitle for an image section, held as a Parse object whose parent points
 * back to the DiscoverCardContentImage it describes.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentImageLocalizedData")
class DiscoverCardContentImageLocalizedData : ParseObject(), LocalizedData {

    var parent: DiscoverCardContentImage? by ParseDelegate()
    override var locale: String? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
}
