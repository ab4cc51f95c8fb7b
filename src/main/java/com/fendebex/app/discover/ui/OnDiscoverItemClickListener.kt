/*
 * Callbacks from discover cards to the host that implements this interface. The host also supplies
 * one SimpleExoPlayer per wearable card line. onDiscountVoucherClicked defaults to returning Unit,
 * so implementers may skip it, while every other member is abstract.
 */
package com.fendebex.app.discover.ui

import android.widget.ImageView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.fendebex.app.discover.repository.model.DiscoverCard

interface OnDiscoverItemClickListener {
    val pulsePlayer: SimpleExoPlayer
    val minuendoPlayer: SimpleExoPlayer
    val coresPlayer: SimpleExoPlayer
    val coresTwoKicIndiegogoPlayer: SimpleExoPlayer
    val plusDealsPlayer: SimpleExoPlayer
    val plusSubscriptionPlayer: SimpleExoPlayer
    val accessoriesPlayer: SimpleExoPlayer

    fun onCardClicked(discoverCard: DiscoverCard, sharedImageView: ImageView, transitionName: String)
    fun onWearableCardClicked(type: DiscoverWearableCardType)
    fun onBuyNowButtonClicked(type: DiscoverWearableCardType)
    fun onDiscountVoucherClicked(voucherType: String, voucherTag: String) = Unit
    fun onUnveilDiscountCardClicked()
}
