/*
 * A Parse record for one discover card, with properties delegated to ParseDelegate; sections holds
 * its content items, which can be any DiscoverCardContent kind.
 */
package com.fendebex.home.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date

@ParseClassName("DiscoverCard")
class DiscoverCard : ParseObject() {
    var id: String by ParseDelegate()
    var deactivationDate: Date? by ParseDelegate()
    var sections: ArrayList<DiscoverCardContent>? by ParseDelegate()
    var active: Boolean? by ParseDelegate()
}
