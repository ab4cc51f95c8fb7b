/*
 * Turns an incoming link intent into an in-app action. handleIntent takes the last path segment of
 * the intent's data URI and passes it to handleDeeplinkClick; inside that callback, the segment is
 * mapped to a DeepLinkTypes value and dispatched. Known types open a paywall through
 * CampaignManager, switch bottom-navigation tabs, start an activity or show an alert. A segment
 * with no matching type falls back to the "class" and "objectId" parameters of the resolved link.
 * Shared-song and shared-setlist results go back through HandleDynamicLinkListener, and failed
 * retrievals end in an expiry dialog. Most UI steps go through MainActivity and are skipped when
 * the host is another activity type.
 */
package com.fendebex.pulse.utilities.deeplink

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaignListener
import com.fendebex.commons.campaigns.utils.CampaignManager
import com.fendebex.commons.util.SbLog
import com.fendebex.pulse.R
import com.fendebex.pulse.data.model.deeplink.handleDeeplinkClick
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSetlist
import com.fendebex.pulse.data.model.parseobjects.libraryshare.SharedSong
import com.fendebex.pulse.ui.learn.LearnActivity
import com.fendebex.pulse.ui.library.utils.LibraryShareUtils
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.settings.device.fragments.coreappdock.adapter.UnlockContactTunerManager
import com.fendebex.pulse.ui.shop.CollectionListActivity
import com.fendebex.pulse.ui.subscriptions.PaywallActivity

object DeepLinkParser {

    private const val TAG = "DeepLinkParser"

    fun handleIntent(
        activity: FragmentActivity,
        intent: Intent,
        listener: HandleDynamicLinkListener
    ): Boolean {
        // Returns false, leaving the intent unhandled, when the intent has no data URI or the URI
        // has no path segment; for example, a URI with path "/x/home" yields "home".
        val data = intent.data ?: return false
        val parameter = data.lastPathSegment ?: return false

        // The same segment is sent to handleDeeplinkClick and matched against DeepLinkTypes
        // identifiers inside its callback. The callback's deepLink may be null; the parameters are
        // then null, and the null-type branch returns at once.
        handleDeeplinkClick(
            parameter,
            { deepLink ->
                handleIncomingDynamicLink(
                    DeepLinkTypes.fromId(parameter),
                    deepLink?.parameters,
                    activity,
                    listener
                )
            })

        // True only means a path segment existed; it is returned whichever type the segment maps
        // to, including none.
        return true
    }

    private fun handleIncomingDynamicLink(
        deepLinkType: DeepLinkTypes?,
        parameters: Map<String, Any>?,
        activity: FragmentActivity,
        handleDynamicLinkListener: HandleDynamicLinkListener
    ) {
        Log.d("MC_", "deeplink type is = $deepLinkType")

        // Null when the host is not a MainActivity; every branch that calls through mainActivity
        // with ?. then skips that call.
        val mainActivity = activity as? MainActivity

        // Known types with no branch here (CONTENT_ITEM, CONTENT_CATEGORY, LIBRARY_SONG,
        // LIBRARY_SETLIST, PLUS_DEALS, OPEN, CAMPAIGN) fall to the empty else and do nothing; null
        // means the segment matched no identifier.
        when (deepLinkType) {
            DeepLinkTypes.STOMP,
            DeepLinkTypes.PLUS_OFFER,
            DeepLinkTypes.LAST_CHANCE_OFFER,
            DeepLinkTypes.WELCOME_GIFT,
            DeepLinkTypes.RENEWAL_OFFER,
            DeepLinkTypes.RENEWAL_GIFT,
            DeepLinkTypes.COMEBACK_GIFT,
            DeepLinkTypes.TEN_HOURS_PRACTICE_GIFT,
            DeepLinkTypes.SECRET_DEAL,
            DeepLinkTypes.ONBOARDING_DEAL,
            DeepLinkTypes.DEFAULT_PAYWALL,
            DeepLinkTypes.PROMPT_PRESENTATION_TEST,
            DeepLinkTypes.DEFAULT_SUBSCRIBERS_AUTO_RENEWAL_OFF -> {
                // deepLinkType is smart-cast to non-null here. Its identifier is the campaign tag
                // pushed to CampaignManager, except that RENEWAL_OFFER is pushed under
                // "renewal-gift", the RENEWAL_GIFT identifier.
                var tagKey: String = deepLinkType.identifier

                if (deepLinkType == DeepLinkTypes.RENEWAL_OFFER) {
                    tagKey = DeepLinkTypes.RENEWAL_GIFT.identifier
                }

                // paywall trigger passed to MainActivity.openPayWall
                val paywallOfferTrigger: Int = when (deepLinkType) {
                    // Types without a case here get trigger 0: RENEWAL_OFFER, DEFAULT_PAYWALL,
                    // PROMPT_PRESENTATION_TEST and DEFAULT_SUBSCRIBERS_AUTO_RENEWAL_OFF. For
                    // example, RENEWAL_GIFT pushes "renewal-gift" and opens with 19, while
                    // RENEWAL_OFFER pushes the same tag and opens with 0.
                    DeepLinkTypes.STOMP -> 8
                    DeepLinkTypes.PLUS_OFFER -> 7
                    DeepLinkTypes.LAST_CHANCE_OFFER -> 16
                    DeepLinkTypes.WELCOME_GIFT -> 17
                    DeepLinkTypes.RENEWAL_GIFT -> 19
                    DeepLinkTypes.COMEBACK_GIFT -> 20
                    DeepLinkTypes.TEN_HOURS_PRACTICE_GIFT -> 21
                    DeepLinkTypes.SECRET_DEAL -> 22
                    DeepLinkTypes.ONBOARDING_DEAL -> 23
                    else -> 0
                }

                // All three listener callbacks and the last lambda are empty; only the first
                // lambda acts, opening the paywall with the trigger computed above.
                CampaignManager.pushDeeplink(tagKey, object : MarketingCampaignListener {
                    override fun gotAllAvailableCampaigns() {}

                    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {}

                    override fun noCampaignAvailable() {}

                }, {
                    Log.d("MC_", "@ONREADY open paywall ${MarketingCampaign.activeCampaign?.name}")
                    // The lambda captures the trigger chosen when the link was dispatched; nothing
                    // opens when the host is not a MainActivity.
                    mainActivity?.openPayWall(paywallOfferTrigger)
                }, {
                })
            }

            // HOME, PLAYER and LIBRARY each select a bottom-navigation tab of MainActivity and do
            // nothing for another host.
            DeepLinkTypes.HOME -> {
                mainActivity?.navigateToBottomNavigationDestination(R.id.fragmentDiscover)
            }
            DeepLinkTypes.PLAYER -> {
                mainActivity?.navigateToBottomNavigationDestination(R.id.fragmentMetronome)
            }
            DeepLinkTypes.LIBRARY -> {
                mainActivity?.navigateToBottomNavigationDestination(R.id.fragmentLibrary)
            }

            // LEARN and SHOP start a screen from any FragmentActivity, not only MainActivity.
            DeepLinkTypes.LEARN -> {
                activity.startActivity(Intent(activity, LearnActivity::class.java))
            }

            DeepLinkTypes.SHOP -> {
                activity.startActivity(Intent(activity, CollectionListActivity::class.java))
            }

            DeepLinkTypes.SUBSCRIBE_PLUS -> {
                // Both listener outcomes open the paywall with trigger 10, so the paywall opens
                // once the refresh reports, whatever it found; gotPlusOfferDeepLinkCampaign does
                // nothing.
                CampaignManager.refreshSeasonalCampaign(object : MarketingCampaignListener {
                    override fun gotAllAvailableCampaigns() {
                        mainActivity?.openPayWall(10)
                    }

                    override fun noCampaignAvailable() {
                        mainActivity?.openPayWall(10)
                    }

                    override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {}
                })
            }

            DeepLinkTypes.PLUS_SEASONAL -> {
                // PLUS_SEASONAL opens with trigger 9 whether or not a campaign is found; when one
                // is found, it first marks that campaign's discount card as unveiled.
                CampaignManager.refreshSeasonalCampaign(object : MarketingCampaignListener {
                    override fun noCampaignAvailable() {
                        // no campaign live: open the paywall directly
                        mainActivity?.openPayWall(9)
                    }

                    override fun gotAllAvailableCampaigns() {
                        // The hard cast to MainActivity throws ClassCastException for another
                        // host. That exception, or any Exception from marking the card unveiled,
                        // skips the home refreshes and the paywall, since the catch swallows it.
                        try {
                            MarketingCampaign.setDiscountCardUnveiled(
                                MarketingCampaign.activeCampaign?.getDiscountUnveiledPreferenceKey(),
                                true,
                                activity as MainActivity
                            )
                            if (mainActivity != null) {
                                mainActivity.refreshHomeFromExternalCampaignChange()
                                mainActivity.openPayWall(9)
                                mainActivity.refreshHomeFromExternalCampaignChange()
                            }
                        } catch (e: java.lang.Exception) {
                            // failures are ignored
                        }
                    }

                    override fun gotPlusOfferDeepLinkCampaign(campaign: MarketingCampaign?) {}
                })
            }

            DeepLinkTypes.UNLOCK_CONTACT_TUNER -> {
                // `mainActivity ?: return` exits handleIncomingDynamicLink without showing the
                // alert when the host is not a MainActivity; otherwise the alert gets an empty
                // list and an empty completion callback.
                UnlockContactTunerManager.presentUnlockAlert(
                    mainActivity ?: return,
                    ArrayList()
                ) {
                }
            }

            null -> {
                // Reached when the segment matched no identifier. It returns unless the link
                // parameters exist and "class" is a String, then compares that value with the
                // className of a newly built MarketingCampaign, SharedSong or SharedSetlist; any
                // other class value does nothing.
                val dataType = parameters?.get("class") as? String ?: return

                if (dataType == MarketingCampaign().className) {
                    // A missing or non-String "objectId" ends handling here, as it does in the
                    // song and setlist branches.
                    val campaignId = parameters["objectId"] as? String ?: return

                    // After the campaign id is pushed, the trigger is read by reflection from a
                    // static int field of PaywallActivity named FROM_DEEP_LINK_ plus the id; for
                    // example, id "abc" reads FROM_DEEP_LINK_abc. getField throws
                    // NoSuchFieldException when no public field has that name.
                    CampaignManager.pushDeeplink(
                        campaignId,
                        object : MarketingCampaignListener {
                            override fun gotAllAvailableCampaigns() {
                            }

                            override fun noCampaignAvailable() {
                            }

                            override fun gotPlusOfferDeepLinkCampaign(marketingCampaign: MarketingCampaign?) {
                            }

                        },
                        {
                            (activity as? MainActivity)?.openPayWall(
                                PaywallActivity::class.java.getField("FROM_DEEP_LINK_$campaignId").getInt(null)
                            )
                        }
                    )
                } else if (dataType == SharedSong().className) {
                    val sharedSongId = parameters["objectId"] as? String ?: return
                    // Song and setlist ids are handed on with no MainActivity check, and their
                    // outcomes reach the listener or the expiry dialog.
                    handleLinkLibrarySong(activity, sharedSongId, handleDynamicLinkListener)
                } else if (dataType == SharedSetlist().className) {
                    val setlistShareId = parameters["objectId"] as? String ?: return
                    handleLinkLibrarySetlist(activity, setlistShareId, handleDynamicLinkListener)
                }
            }

            else -> {
            }
        }
    }

    /**
     * helper method to handle shared song deep link.
     *
     * @param baseActivity        activity where the link has been clicked.
     * @param sharedSongId        shared song object id.
     */
    @Suppress("SpellCheckingInspection")
    private fun handleLinkLibrarySong(
        baseActivity: Context,
        sharedSongId: String,
        handleDynamicLinkListener: HandleDynamicLinkListener
    ) {
        Log.d("MC_", "handleLinkLibrarySong()sharedSongId = $sharedSongId")

        // An empty id does nothing: no retrieval, no listener call and no dialog.
        if (sharedSongId.isNotEmpty()) {
            LibraryShareUtils.handleRetrieveSongShared(
                baseActivity,
                sharedSongId,
            ) { song, isLibraryFull, e ->
                Log.d(
                    "MC_",
                    "handleRetrieveSongShared complete songName= " + song?.name
                            + " isLibraryFull = " + isLibraryFull
                            + " error= " + e?.message
                )

                // isLibraryFull is nullable, so only an explicit true reports a full library; that
                // check runs first and returns before the song or error is looked at.
                if (isLibraryFull == true) {
                    handleDynamicLinkListener.onLibraryFull(DeepLinkTypes.LIBRARY_SONG)
                    return@handleRetrieveSongShared
                }

                // Success needs both no error and a non-null song; any error, or a null song
                // without an error, is shown as an expired link.
                if (e == null && song != null) {
                    handleDynamicLinkListener.onHandleLinkLibrarySongSuccess(song)
                } else {
                    this.showLinkHasExpiredMsg(baseActivity)
                }
            }
        }
    }

    /**
     * Mirrors handleLinkLibrarySong for setlists. An empty id is ignored and a full library is
     * reported as LIBRARY_SETLIST. A retrieved setlist with no error goes to
     * onHandleLinkLibrarySetlistSuccess; otherwise the expiry dialog shows.
     */
    @Suppress("SpellCheckingInspection")
    private fun handleLinkLibrarySetlist(
        baseActivity: Context,
        setlistSharedId: String,
        handleDynamicLinkListener: HandleDynamicLinkListener
    ) {
        SbLog.log(
            "MC_",
            "handleLinkLibrarySetlist()setlistSharedId = $setlistSharedId"
        )
        if (setlistSharedId.isNotEmpty()) {
            LibraryShareUtils.handleRetrieveSetlistShared(
                baseActivity,
                setlistSharedId,
                { setlist, isLibraryFull, e ->
                    SbLog.log(
                        "MC_",
                        "handleRetrieveSetlistShared complete newSetlistName= " + setlist?.name
                                + " isLibraryFull = " + isLibraryFull
                                + " error= " + e?.message + " ",
                    )

                    if (isLibraryFull == true) {
                        handleDynamicLinkListener.onLibraryFull(DeepLinkTypes.LIBRARY_SETLIST)
                        return@handleRetrieveSetlistShared
                    }

                    if (e == null && setlist != null) {
                        handleDynamicLinkListener.onHandleLinkLibrarySetlistSuccess(setlist)
                    } else {
                        showLinkHasExpiredMsg(baseActivity)
                    }
                }
            )
        }
    }

    /**
     * helper method to show up a alert dialog to indicate the deep-link has already expired.
     *
     * @param baseActivity activity where the link comes from.
     */
    private fun showLinkHasExpiredMsg(baseActivity: Context) {
        // Not cancelable, so back presses and outside taps leave it open and only the acknowledge
        // button dismisses it; the context is the FragmentActivity passed down from handleIntent.
        MaterialDialog.Builder(baseActivity)
            .content(com.fendebex.commons.R.string.DYNAMIC_LINK_HAS_EXPIRED)
            .cancelable(false)
            .positiveText(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
            .show()
    }
}
