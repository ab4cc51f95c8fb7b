/*
 * Holds one review: rating image drawable id, reviewer name and review text.
 */
package com.fendebex.app.discover.ui.details.pulse.model

data class ReviewsModel(
    val reviewImage: Int,
    val reviewer: String,
    val reviewText: String
)
