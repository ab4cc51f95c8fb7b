/*
 * Selectable checklist item; isSelectedByUser is mutable so a list can toggle it in place.
 */
package com.fendebex.pulse.ui.onboarding.model

data class CheckmarksModel(
    val title: String,
    val id: Int,
    var isSelectedByUser: Boolean = false,
    val itemDescription: String? = null
)
