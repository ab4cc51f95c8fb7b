/*
 * A sealed hierarchy with two variants lets callers cover every media kind in an exhaustive when;
 * omitted titles and descriptions default to empty strings.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.model

import androidx.annotation.DrawableRes

/**
 * Structured media item for paywall entry point (image or video).
 */
sealed class PaywallEntryPointMediaItem {
    /**
     * The image comes only from a drawable resource id.
     */
    data class Image(
        @DrawableRes val resId: Int,
        val title: String = "",
        val description: String = ""
    ) : PaywallEntryPointMediaItem()

    /**
     * placeholderResId stays null unless a drawable is supplied.
     */
    data class Video(
        val assetPath: String,
        val title: String = "",
        val description: String = "",
        @DrawableRes val placeholderResId: Int? = null
    ) : PaywallEntryPointMediaItem()
}
