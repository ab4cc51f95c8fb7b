/*
 * Internal value holder pairing a session object id with its title and an icon resource id.
 */
package com.fendebex.pulse.ui.tracking.ui.compose

internal data class DaySessionDisplayItem(
    val objectId: String,
    val title: String,
    val iconRes: Int,
)
