/*
 * Holds the text of one text section for one locale, adding bodyText to the shared title and
 * subtitle, with parent linking it back to the DiscoverCardContentText.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentTextLocalizedData")
class DiscoverCardContentTextLocalizedData : ParseObject(), LocalizedData {
    var parent by ParseDelegate<DiscoverCardContentText?>()
    override var locale by ParseDelegate<String?>()
    override var title by ParseDelegate<String?>()
    override var subtitle by ParseDelegate<String?>()
    var bodyText by ParseDelegate<String?>()
}
