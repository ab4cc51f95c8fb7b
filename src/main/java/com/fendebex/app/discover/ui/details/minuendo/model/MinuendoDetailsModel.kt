/*
 * Pairs an integer tag with a payload of any type, which readers must cast themselves.
 */
package com.fendebex.app.discover.ui.details.minuendo.model

data class MinuendoDetailsModel(
    val tag: Int,
    val detailObject: Any
)
