package com.fendebex.home.repository.model

/**
 * Implementers hold one locale's title and subtitle.
 */
interface LocalizedData {
    var title: String?
    var subtitle: String?
    var locale: String?
}
