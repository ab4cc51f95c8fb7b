/*
 * Holds one review entry: image resource id, reviewer name and text.
 */
package com.fendebex.discover.ui.details.pulse.model

data class ReviewsModel(
    val reviewImage: Int,
    val reviewer:String,
    val reviewText:String
)
