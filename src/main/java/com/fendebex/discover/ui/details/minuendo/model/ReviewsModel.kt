/*
 * Holds one review's star image, title and text; reviewer fields default to null.
 */
package com.fendebex.discover.ui.details.minuendo.model

data class ReviewsModel(
    val reviewImage: Int,
    val title: String,
    val reviewText: String,
    val profilePicture:Int ?=null,
    val reviewerLocation:String?=null,
    val reviewerName:String?=null
)
