/*
 * Contract for a card section: a view type and optional localized data.
 */
package com.fendebex.app.discover.repository.model

import com.fendebex.app.discover.ui.DiscoverCardType

interface DiscoverCardContent : DiscoverCardType {
    var localizedData:LocalizedData?
}
