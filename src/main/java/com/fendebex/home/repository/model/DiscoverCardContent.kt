/*
 * A card section carries optional localized data and DiscoverCardType's type(factory) lookup.
 */
package com.fendebex.home.repository.model

import com.fendebex.home.ui.DiscoverCardType

interface DiscoverCardContent : DiscoverCardType {
    var localizedData: LocalizedData?
}
