/*
 * Common type for card sections, each carrying optional localized text alongside DiscoverCardType
 * behaviour.
 */
package com.fendebex.discover.repository.model

import com.fendebex.discover.ui.DiscoverCardType

interface DiscoverCardContent : DiscoverCardType {
    var localizedData: LocalizedData?
}
