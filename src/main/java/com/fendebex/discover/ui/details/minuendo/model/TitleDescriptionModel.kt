/*
 * Immutable title and description strings, compared by value as a data class.
 */
package com.fendebex.discover.ui.details.minuendo.model

data class TitleDescriptionModel(
    val title: String,
    val description: String
)
