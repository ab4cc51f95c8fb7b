package com.fendebex.commons.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One row of an AnchoredActionPopup: the value handed back on click, its icon and title, and
 * whether it is drawn in the destructive colour.
 */
data class AnchoredAction<T>(
    val action: T,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
    val destructive: Boolean = false
)

/**
 * The actions of the AnchoredActionPopup preview.
 */
internal enum class AnchoredActionPreviewAction { TAKE_PHOTO, CHOOSE_PHOTO, REMOVE_PHOTO }
