/*
 * Holds the title and subtitle of an image section for one locale, in a separate Parse object
 * whose parent field points back to that section.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentImageLocalizedData")
class DiscoverCardContentImageLocalizedData : ParseObject(), LocalizedData {
    var parent by ParseDelegate<DiscoverCardContentImage?>()
    override var locale by ParseDelegate<String?>()
    override var title by ParseDelegate<String?>()
    override var subtitle by ParseDelegate<String?>()
}
