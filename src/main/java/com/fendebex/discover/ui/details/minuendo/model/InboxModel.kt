/*
 * Holds an image resource id and its description text.
 */
package com.fendebex.discover.ui.details.minuendo.model

data class InboxModel(
    val image: Int,
    val desc: String
)
