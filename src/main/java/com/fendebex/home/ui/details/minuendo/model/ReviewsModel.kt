/*
 * Holds one review, where the three reviewer fields default to null; ReviewsViewHolder shows only
 * the image, the title and the text.
 */
package com.fendebex.home.ui.details.minuendo.model

data class ReviewsModel(val reviewImage: Int,val title:String, val reviewText:String,
                        val profilePicture: Int? = null, val reviewerLocation: String? = null,
                        val reviewerName: String? = null)
