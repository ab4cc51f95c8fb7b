/*
 * Pairs a drawable resource id with a description string for one item.
 */
package com.fendebex.app.discover.ui.details.minuendo.model

import androidx.annotation.DrawableRes

data class InboxModel(
    @DrawableRes val image: Int,
    val desc: String
)
