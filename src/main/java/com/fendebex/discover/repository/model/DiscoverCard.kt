/*
 * Parse-backed record for one discover card, registered under the Parse class name DiscoverCard,
 * whose id, deactivation date, section list and active flag are read and written through
 * ParseDelegate.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import java.util.ArrayList
import java.util.Date

@ParseClassName("DiscoverCard")
class DiscoverCard : ParseObject() {

    var id: String by ParseDelegate()
    var deactivationDate: Date? by ParseDelegate()
    var sections: ArrayList<DiscoverCardContent>? by ParseDelegate()
    var active: Boolean? by ParseDelegate()
}
