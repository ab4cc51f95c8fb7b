/*
 * Holds the settings for one snackbar: its message, optional icon, action button, background
 * color, duration, dismiss callback and the activity or views it can attach to.
 */
package com.fendebex.commons.util.snackbar_manager

import android.app.Activity
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.google.android.material.snackbar.Snackbar

/**
 * Only title is required; duration defaults to Snackbar.LENGTH_SHORT and every other field
 * defaults to null.
 */
data class SnackBarModel(
    @DrawableRes
    val icon: Int? = null,
    val title: String,
    val activity: Activity? = null,
    val targetView: View? = null,
    val parentView: View? = null,
    val duration: Int = Snackbar.LENGTH_SHORT,
    val actionText: String? = null,
    val actionClickListener: View.OnClickListener? = null,
    val onDismissed: ((Int) -> Unit)? = null,
    @ColorInt
    val backgroundColor: Int? = null
)
