/*
 * Turns clicks and requests from the discover list's cards into actions on the DiscoverFragment it
 * wraps. Those actions are detail screens launched with a shared-element animation, the shop
 * collection, a scroll within the list, voucher details or the paywall, and price reloads. Card
 * ids are strings. onWearableCardClicked first maps a DiscoverWearableCardType to one of those
 * ids, then picks a detail key and tracking label much as onCardClicked does, but with no shared
 * image. Product tracking happens only when the host activity implements FragmentNavListener, and
 * the media players the getters return all live on the fragment.
 */
package com.fendebex.discover.ui.mainscreen

import android.app.ActivityOptions
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.media3.exoplayer.SimpleExoPlayer
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.commons.R
import com.fendebex.commons.fragment.FragmentNavListener
import com.fendebex.commons.util.VersionUtils
import com.fendebex.discover.repository.datasource.DiscoverAsHomeDataSource
import com.fendebex.home.repository.model.DiscoverCard
import com.fendebex.home.ui.DiscoverWearableCardType
import com.fendebex.discover.ui.OnDiscoverItemClickListener

/**
 * Keeps no state beyond the fragment, and each callback reads the fragment's members at the moment
 * it fires.
 */
internal class DiscoverItemClickListener(private val fragment: DiscoverFragment) :
    OnDiscoverItemClickListener {

    /**
     * Ignores the card type: every type opens the same shop collection activity, which slides in
     * from the bottom with no exit animation. Both requireContext and activity!! throw when the
     * fragment is not attached, so this must only run while it is.
     */
    override fun onBuyNowButtonClicked(type: DiscoverWearableCardType) {
        val options = ActivityOptions.makeCustomAnimation(
            fragment.requireContext(),
            R.anim.slide_in_bottom,
            0
        )
        // The target is named by a string inside this app's package, so a renamed or missing
        // activity fails only at runtime with ActivityNotFoundException.
        val intent = Intent()
        intent.setClassName(
            fragment.activity!!.packageName,
            "com.fendebex.pulse.ui.shop.CollectionListActivity"
        )
        fragment.activity?.startActivity(intent, options.toBundle())
    }

    override fun onCardClicked(
        discoverCard: DiscoverCard,
        sharedImageView: ImageView?,
        transitionName: String
    ) {
        // Dispatches on the card id. Every branch except the first needs a non-null
        // sharedImageView and does nothing without one. Each of those branches gives the image the
        // transitionName on Lollipop and up, so the shared-element transition can match it. It
        // then builds the details intent from a detail key and the card id, and launches it with
        // animation.
        when (discoverCard.id) {
            "dummy_covid_discount" -> {
                // Scrolls smoothly to the position given by the CORE entry's ordinal plus
                // POSITION_FACTOR. A fresh RecyclerView.State is passed, and nothing happens while
                // the recycler view is null.
                if (fragment.discoverMainRecyclerView != null) {
                    fragment.discoverMainRecyclerView!!.getLayoutManager()?.smoothScrollToPosition(
                        fragment.discoverMainRecyclerView,
                        RecyclerView.State(),
                        DiscoverAsHomeDataSource.Companion.DummyCardOrder.CORE.ordinal + DiscoverAsHomeDataSource.POSITION_FACTOR
                    )
                }
            }
            "dummy_pulse_home" -> if (sharedImageView != null) {
                //Set sharedName
                if (VersionUtils.isLollipopOrUp()) {
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }
                // Tracking runs only for a FragmentNavListener host, but the launch below happens
                // either way.
                if (fragment.activity is FragmentNavListener) {
                    (fragment.activity as FragmentNavListener).startTrackProductItem("Pulse")
                }
                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "discover_pulse",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
            "dummy_core_two_home" -> if (sharedImageView != null) {
                if (VersionUtils.isLollipopOrUp()) {
                    //Set sharedName
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }
                if (fragment.activity is FragmentNavListener) {
                    (fragment.activity as FragmentNavListener).startTrackProductItem("Core 2")
                }
                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "discover_core_two",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
            "dummy_minuendo_home" -> if (sharedImageView != null) {
                if (VersionUtils.isLollipopOrUp()) {
                    //Set sharedName
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }
                if (fragment.activity is FragmentNavListener) {
                    (fragment.activity as FragmentNavListener).startTrackProductItem(
                        "Minuendo earplugs"
                    )
                }
                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "discover_minuendo",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
            "wave_in_ear_home" -> if (sharedImageView != null) {
                if (VersionUtils.isLollipopOrUp()) {
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }
                if (fragment.activity is FragmentNavListener) {
                    (fragment.activity as FragmentNavListener).startTrackProductItem(
                        "Wave in-ear monitors"
                    )
                }

                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "wave_in_ear_detail",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
            "dummy_accessories_home" -> if (sharedImageView != null) {
                // Accessories launches without any tracking call, unlike the product branches
                // above.
                if (VersionUtils.isLollipopOrUp()) {
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }

                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "accessories_detail",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
            else -> if (sharedImageView != null) {
                //Set sharedName
                if (VersionUtils.isLollipopOrUp()) {
                    ViewCompat.setTransitionName(sharedImageView, transitionName)
                }

                // Any id not matched above, dummy_subscription_home included, falls through to the
                // generic discover_detail key.
                fragment.launchDiscoverWithAnim(
                    fragment.getDiscoverDetailsIntent(
                        "discover_detail",
                        discoverCard.id,
                        sharedImageView
                    )
                )
            }
        }

    }

    /**
     * Reloads prices from the Play Store through the subscription view model; nothing happens
     * while that view model is null.
     */
    override fun onActiveMarketingCampaignAvailable() {
        fragment.subscriptionCardViewModel?.reloadPricesFromPlayStore()
    }

    /**
     * Only the tag subscription_deal_detail opens the paywall; every other tag goes to voucher
     * details along with the voucher type.
     */
    override fun onDiscountVoucherClicked(voucherType: String, voucherTag: String) {
        if (voucherTag != "subscription_deal_detail") {
            fragment.navigateToVoucherDetails(voucherType, voucherTag)
        } else {
            fragment.openPayWall(66)
        }
    }

    override fun onWearableCardClicked(type: DiscoverWearableCardType) {
        Log.d("MC_", "clicked the card on cardListener and type is $type")

        // Map the wearable card type to the card id used for the detail screen
        val tag = when (type) {
            // This when has no else branch, so adding a DiscoverWearableCardType constant stops
            // compilation until it is mapped here.
            DiscoverWearableCardType.ACCESSORIES -> "dummy_accessories_home"
            DiscoverWearableCardType.SUBSCRIPTION_DEAL -> "dummy_subscription_home"
            // Discounted and undiscounted variants share one id, so the screen that opens does not
            // depend on whether a discount applies.
            DiscoverWearableCardType.PULSE_DISCOUNTED,
            DiscoverWearableCardType.PULSE_WITHOUT_DISCOUNT -> "dummy_pulse_home"
            DiscoverWearableCardType.CORE_DISCOUNTED,
            DiscoverWearableCardType.CORE_WITHOUT_DISCOUNT -> "dummy_core_two_home"
            DiscoverWearableCardType.MINUENDO_DISCOUNTED,
            DiscoverWearableCardType.MINUENDO_WITHOUT_DISCOUNT -> "dummy_minuendo_home"
            DiscoverWearableCardType.WAVE_IN_EAR_DISCOUNTED,
            DiscoverWearableCardType.WAVE_IN_EAR_WITHOUT_DISCOUNT -> "wave_in_ear_home"
        }
        // Does nothing when the fragment has no activity. Unlike onCardClicked, null is passed as
        // the shared image, so no view is named for a transition. dummy_subscription_home opens
        // subscription details through the host instead of a detail screen.
        if (fragment.activity != null) {
            when (tag) {
                "dummy_core_two_home" -> {
                    (fragment.activity as? FragmentNavListener)?.startTrackProductItem("Core 2")
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("discover_core_two", tag, null)
                    )
                }
                "dummy_pulse_home" -> {
                    (fragment.activity as? FragmentNavListener)?.startTrackProductItem("Pulse")
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("discover_pulse", tag, null)
                    )
                }
                "dummy_minuendo_home" -> {
                    (fragment.activity as? FragmentNavListener)?.startTrackProductItem("Minuendo earplugs")
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("discover_minuendo", tag, null)
                    )
                }
                "wave_in_ear_home" -> {
                    (fragment.activity as? FragmentNavListener)?.startTrackProductItem("Wave in-ear monitors")
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("wave_in_ear_detail", tag, null)
                    )
                }
                "dummy_accessories_home" -> {
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("accessories_detail", tag, null)
                    )
                }
                "dummy_subscription_home" -> {
                    (fragment.activity as? FragmentNavListener)?.startSubscriptionDetails()
                }
                else -> {
                    fragment.launchDiscoverWithAnim(
                        fragment.getDiscoverDetailsIntent("discover_detail", tag, null)
                    )
                }
            }
        }
    }

    /**
     * Asks a FragmentNavListener host to reload subscription discount values, and in its callback
     * rebuilds the list from the fragment's current base cards with true as the second argument.
     * Without such a host, neither the reload nor the rebuild happens.
     */
    override fun onUnveilButtonClicked() {
        (fragment.activity as? FragmentNavListener)?.reloadSubscriptionDiscountValues {
            fragment.buildAndSubmitList(
                fragment.currentBaseCards, true
            )
        }
    }

    /**
     * Each player getter hands back the fragment's own player, and the listener keeps none itself.
     */
    override fun getAccessoriesPlayer(): SimpleExoPlayer {
        return fragment.accessoriesPlayer
    }


    override fun getCoresPlayer(): SimpleExoPlayer {
        return fragment.coresPlayer
    }

    override fun getPulsePlayer(): SimpleExoPlayer {
        return fragment.pulsePlayer
    }

    override fun getMinuendoPlayer(): SimpleExoPlayer {
        return fragment.minuendoPlayer
    }

    /**
     * This getter returns the fragment's indieGogoPlayer field, despite the different name.
     */
    override fun getCoresTwoKicIndiegogoPlayer(): SimpleExoPlayer {
        return fragment.indieGogoPlayer
    }

    override fun getPlusDealsPlayer(): SimpleExoPlayer {
        return fragment.plusDealsPlayer
    }

    override fun getPlusSubscriptionPlayer(): SimpleExoPlayer {
        return fragment.plusSubscriptionPlayer
    }

}
