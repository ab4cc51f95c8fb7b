/*
 * Groups one review's image as an Int with the reviewer name and text.
 */
package com.fendebex.home.ui.details.pulse.model

data class ReviewsModel(
    val reviewImage: Int,
    val reviewer: String,
    val reviewText: String
)
