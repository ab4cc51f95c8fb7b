/*
 * Pairs a drawable resource id with a caption; MediumImagesSliderViewHolder shows both.
 */
package com.fendebex.home.ui.details.minuendo.model

data class InboxModel(val image: Int, val desc:String)
