/*
 * Maps the Parse "ContentItemReview" class, pairing a negative review text with the ContentItem it
 * is about.
 */
package com.fendebex.pulse.data.model.parseobjects.learn

import com.parse.ParseClassName
import com.parse.ParseObject
import com.fendebex.commons.parse.ParseDelegate

@ParseClassName("ContentItemReview")
class ContentItemReview : ParseObject() {

    var negativeReviewString: String? by ParseDelegate()
    var contentItem: ContentItem? by ParseDelegate()

    var modelVersion: String? by ParseDelegate()
}
