/*
 * Three change-log categories, each tying a short prefix string to an icon drawable and a title
 * string.
 */
package com.fendebex.pulse.ui.dfu.compose

import com.fendebex.commons.R

/**
 * The icon and title ids come from the commons module's R class, not from this package.
 */
internal enum class FirmwareChangeLogType(
    val prefix: String,
    val iconRes: Int,
    val titleRes: Int
) {
    New(
        prefix = "(n)",
        iconRes = R.drawable.ic_whatsnew_plus,
        titleRes = R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_NEW
    ),
    Updated(
        prefix = "(u)",
        iconRes = R.drawable.ic_whatsnew_updated,
        titleRes = R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_UPDATED
    ),
    Fixed(
        prefix = "(f)",
        iconRes = R.drawable.ic_whatsnew_fixed,
        titleRes = R.string.DEVICE_SETTINGS_FIRMWARE_UPDATE_OPTION_FIXED
    )
}
