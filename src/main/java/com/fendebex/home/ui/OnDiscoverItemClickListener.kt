/*
 * Callback contract between the discover list and its host, exposing one media player per video
 * card and one handler per click kind. Wearable clicks carry a DiscoverWearableCardType, and plain
 * card clicks pass the shared image view and transition name.
 */
package com.fendebex.home.ui

import android.widget.ImageView
import androidx.media3.exoplayer.SimpleExoPlayer
import com.fendebex.home.repository.model.DiscoverCard

interface OnDiscoverItemClickListener {
    val pulsePlayer: SimpleExoPlayer
    val minuendoPlayer: SimpleExoPlayer
    val coresPlayer: SimpleExoPlayer
    val plusSubscriptionPlayer: SimpleExoPlayer
    val accessoriesPlayer: SimpleExoPlayer
    val coresTwoKicIndiegogoPlayer: SimpleExoPlayer
    val plusDealsPlayer: SimpleExoPlayer

    fun onBuyNowButtonClicked(type: DiscoverWearableCardType)
    fun onWearableCardClicked(type: DiscoverWearableCardType)
    fun onUnveilButtonClicked()
    fun onActiveMarketingCampaignAvailable()
    fun onCardClicked(discoverCard: DiscoverCard, sharedImageView: ImageView, transitionName: String)
    /**
     * The body is empty by default, so implementers need to override this only if they handle
     * voucher clicks.
     */
    fun onDiscountVoucherClicked(voucherType: String, voucherTag: String) {}
}
