/*
 * Parse-backed tag record whose name is a string map, read as text through a single localized
 * getter.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate
import com.fendebex.pulse.utilities.extension.localizedString

@ParseClassName("ContentTag")
class ContentTag : ParseObject() {

    var name by ParseDelegate<HashMap<String, String>?>()
    var modelVersion by ParseDelegate<String?>()

    /**
     * Null when no name map is stored; otherwise the whole map goes to localizedString.
     */
    val localizedName: String?
        get() = name?.let { localizedString(it) }
}
