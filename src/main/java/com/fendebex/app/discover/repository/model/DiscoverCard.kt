/*
 * Maps the Parse class DiscoverCard and reads and writes its fields through ParseDelegate;
 * sections holds the card's list of content items.
 */
package com.fendebex.app.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import java.util.Date

@ParseClassName("DiscoverCard")
class DiscoverCard : ParseObject(){
    var id by ParseDelegate<String>()
    var deactivationDate by ParseDelegate<Date?>()
    var sections by ParseDelegate<ArrayList<DiscoverCardContent>?>()
    var active by ParseDelegate<Boolean?>()
}
