/*
 * Localized title and subtitle for a card, tagged with their locale.
 */
package com.fendebex.discover.repository.model

interface LocalizedData {
    var title: String?
    var subtitle: String?
    var locale: String?
}
