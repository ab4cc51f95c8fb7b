/*
 * Parse object of class DiscoverCardImpression linking one DiscoverCard to a ParseInstallation,
 * with a nullable viewed flag; each property is delegated to ParseDelegate.
 */
package com.fendebex.app.discover.repository.model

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
