/*
 * Holds one review: a drawable resource id for its image, the reviewer name and the review text.
 */
package com.fendebex.app.discover.ui.details.minuendo.model

import androidx.annotation.DrawableRes

data class ReviewsModel(
    @DrawableRes val reviewImage: Int,
    val reviewer: String,
    val reviewText: String
)
