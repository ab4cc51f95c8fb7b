/*
 * Parse record of one card impression, linking a discover card to a device installation with a
 * nullable viewed flag.
 */
package com.fendebex.discover.repository.model

import com.parse.ParseClassName
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("DiscoverCardImpression")
class DiscoverCardImpression : ParseObject() {

    var discoverCard: DiscoverCard? by ParseDelegate()
    var viewed: Boolean? by ParseDelegate()
    var installation: ParseInstallation? by ParseDelegate()
}
