package com.fendebex.discover.ui

import android.widget.ImageView
import androidx.media3.exoplayer.SimpleExoPlayer
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.ui.DiscoverWearableCardType

/**
 * What the discover main list asks of its screen: the card clicks, and the screen's players that
 * the video cards play in.
 */
interface OnDiscoverItemClickListener {
    fun getPulsePlayer(): SimpleExoPlayer
    fun getMinuendoPlayer(): SimpleExoPlayer
    fun getCoresPlayer(): SimpleExoPlayer
    fun getPlusSubscriptionPlayer(): SimpleExoPlayer
    fun getAccessoriesPlayer(): SimpleExoPlayer
    fun getCoresTwoKicIndiegogoPlayer(): SimpleExoPlayer
    fun getPlusDealsPlayer(): SimpleExoPlayer

    fun onBuyNowButtonClicked(type: DiscoverWearableCardType)
    fun onWearableCardClicked(type: DiscoverWearableCardType)
    fun onUnveilButtonClicked()
    fun onActiveMarketingCampaignAvailable()
    fun onCardClicked(discoverCard: DiscoverCard, sharedImageView: ImageView?, transitionName: String)
    fun onDiscountVoucherClicked(voucherType: String, voucherTag: String)
}
