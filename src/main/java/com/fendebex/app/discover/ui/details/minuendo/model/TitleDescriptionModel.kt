/*
 * Holds a title string and a description string together as one immutable value.
 */
package com.fendebex.app.discover.ui.details.minuendo.model

data class TitleDescriptionModel(
    val title: String,
    val description: String
)
