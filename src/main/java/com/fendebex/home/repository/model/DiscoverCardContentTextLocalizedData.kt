/*
 * Per-locale strings for a text section: besides the shared locale, title and subtitle it adds
 * bodyText, and parent links back to its DiscoverCardContentText.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardContentTextLocalizedData")
class DiscoverCardContentTextLocalizedData : ParseObject(), LocalizedData {

    override var locale: String? by ParseDelegate()
    var parent: DiscoverCardContentText? by ParseDelegate()
    override var title: String? by ParseDelegate()
    override var subtitle: String? by ParseDelegate()
    var bodyText: String? by ParseDelegate()
}
