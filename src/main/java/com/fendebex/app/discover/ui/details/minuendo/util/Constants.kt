/*
 * Defines eleven distinct integer codes, 100 through 110, one for each kind of section: headers,
 * videos, galleries, gifts, links and reviews.
 */
package com.fendebex.app.discover.ui.details.minuendo.util

object Constants {
    const val TYPE_HEADERS = 100
    const val TYPE_VIDEOS = 101
    const val TYPE_RENDERED_IMAGES = 102
    const val TYPE_GRID_LAYOUT = 103
    const val TYPE_LARGE_STYLE_GALLERY = 104
    const val TYPE_HEADERS_DESC_START = 105
    const val TYPE_HEADERS_DESC_CENTER = 106
    const val TYPE_GIFT = 107
    const val TYPE_SMALL_STYLE_GALLERY = 108
    const val TYPE_CLICKABLE_LINK = 109
    const val TYPE_REVIEWS_LIST = 110
}
