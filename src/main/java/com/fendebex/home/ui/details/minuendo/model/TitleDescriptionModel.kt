/*
 * Holds a title and a description, both required and non-null strings.
 */
package com.fendebex.home.ui.details.minuendo.model

data  class TitleDescriptionModel(
    val title: String,
    val description: String,
)
