/*
 * Parse-backed record pairing a discover card with a device installation and a flag saying whether
 * that card was viewed.
 */
package com.fendebex.home.repository.model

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
