/*
 * Maps the numeric id of the screen that opened the paywall to the list of video items the paywall
 * shows. Titles and subtitles are looked up through the given Context on each call. Ids with their
 * own branch get a single matching video, and any other id falls back to the full default list.
 * getDefaultStartIndex finds a start position in that default list through a parallel list of item
 * ids. getPaywallSource labels a screen id by whether getData has its own branch for it, so the
 * ids and the order of both lists must be kept in step.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import android.content.Context
import com.fendebex.commons.R
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallItemId

object PaywallEntryPointsDataUtil {

    // Entry points are the numeric ids of the screen that opened the paywall
    fun getData(entryPoint: Int, context: Context): List<PaywallEntryPointMediaItem> = when (entryPoint) {
        // Each branch builds a fresh list on every call, so the strings are resolved through
        // whatever Context is passed at that moment.
        11 -> listOf(
            PaywallEntryPointMediaItem.Video(
                assetPath = "paywall-app-icon.mp4",
                title = context.getString(R.string.PAYWALL_CUSTOM_APP_ICON_TITLE),
                description = context.getString(R.string.PAYWALL_CUSTOM_APP_ICON_SUBTITLE),
                placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_app_icon
            )
        )

        15 -> listOf(
            PaywallEntryPointMediaItem.Video(
                assetPath = "paywall-instruments.mp4",
                title = context.getString(R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_TITLE),
                description = context.getString(R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_SUBTITLE),
                placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_instruments
            )
        )

        55 -> {
            listOf(
                PaywallEntryPointMediaItem.Video(
                    assetPath = "paywall-muted-beats.mp4",
                    title = context.getString(R.string.PAYWALL_MUTED_BEATS_TRAINER_TITLE),
                    description = context.getString(R.string.PAYWALL_MUTED_BEATS_TRAINER_SUBTITLE),
                    placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_muted
                )
            )
        }

        188 -> {
            listOf(
                PaywallEntryPointMediaItem.Video(
                    assetPath = "paywall-library-cloud.mp4",
                    title = context.getString(R.string.PAYWALL_UNLIMITED_SONG_SETLISTS_TITLE),
                    description = context.getString(R.string.PAYWALL_UNLIMITED_SONG_SETLISTS_SUBTITLE),
                    placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_cloud
                )
            )
        }

        200 ->
            listOf(
                PaywallEntryPointMediaItem.Video(
                    assetPath = "paywall-missing-sessions.mp4",
                    title = context.getString(R.string.MISSING_PRACTICE_SESSION_TITLE),
                    description = context.getString(R.string.MISSING_PRACTICE_SESSION_SUBTITLE),
                    placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_missing_sessions
                )
            )
        1 -> listOf(
            PaywallEntryPointMediaItem.Video(
                assetPath = "paywall-learn.mp4",
                title = context.getString(R.string.PAYWALL_FIFTHY_VIDEOS_TITLE),
                description = context.getString(R.string.PAYWALL_FIFTHY_VIDEOS_SUBTITLE),
                placeholderResId = com.fendebex.pulse.R.drawable.img_first_frame_learn
            )
        )
        else -> getDefaultData(context)
    }

    /**
     * Holds eleven videos in a fixed order that matches defaultMediaItemIds position by position,
     * so getDefaultStartIndex's result indexes into this list. Reordering, adding or removing an
     * entry here needs the same change there. Entries with only three arguments pass no
     * placeholder and take Video's default for that parameter.
     */
    fun getDefaultData(context: Context) = listOf(
        PaywallEntryPointMediaItem.Video("paywall-setlist.mp4", context.getString(R.string.PAYWALL_UNLIMITED_SONG_SETLISTS_TITLE), context.getString(R.string.PAYWALL_UNLIMITED_SONG_SETLISTS_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_setlist),
        PaywallEntryPointMediaItem.Video("paywall-incremental-tempo.mp4", context.getString(R.string.CONTEXT_MENU_ITEM_INCREMENTAL_TEMPO), context.getString(R.string.PAYWALL_INCREMENTAL_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_tempo),
        PaywallEntryPointMediaItem.Video("paywall-muted-beats.mp4", context.getString(R.string.PAYWALL_MUTED_BEATS_TRAINER_TITLE), context.getString(R.string.PAYWALL_MUTED_BEATS_TRAINER_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_muted),
        PaywallEntryPointMediaItem.Video("paywall-customize-home.mp4", context.getString(R.string.APP_SETTINGS_MENU_ITEM_COSTUMIZE_HOME), context.getString(R.string.PAYWALL_CUSTOMIZE_HOME_SUBTITLE)),
        PaywallEntryPointMediaItem.Video("paywall-practice-calendar.mp4", context.getString(R.string.PAYWALL_FULL_PRACTICE_CALENDAR_TITLE), context.getString(R.string.PAYWALL_FULL_PRACTICE_CALENDAR_SUBTITLE)),
        PaywallEntryPointMediaItem.Video("paywall-missing-sessions.mp4", context.getString(R.string.MISSING_PRACTICE_SESSION_TITLE), context.getString(R.string.MISSING_PRACTICE_SESSION_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_missing_sessions),
        PaywallEntryPointMediaItem.Video("paywall-instruments.mp4", context.getString(R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_TITLE), context.getString(R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_instruments),
        PaywallEntryPointMediaItem.Video("paywall-no-ads.mp4", context.getString(R.string.PAYWALL_REMOVE_ADS_TITLE), context.getString(R.string.PAYWALL_REMOVE_ADS_SUBTITLE)),
        PaywallEntryPointMediaItem.Video("paywall-customize-navigation.mp4", context.getString(R.string.PAYWALL_CUSTOMIZE_NAVIGATION_TITLE), context.getString(R.string.PAYWALL_CUSTOMIZE_NAVIGATION_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_customize_navigation),
        PaywallEntryPointMediaItem.Video("paywall-learn.mp4", context.getString(R.string.PAYWALL_FIFTHY_VIDEOS_TITLE), context.getString(R.string.PAYWALL_FIFTHY_VIDEOS_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_learn),
        PaywallEntryPointMediaItem.Video("paywall-app-icon.mp4", context.getString(R.string.PAYWALL_CUSTOM_APP_ICON_TITLE), context.getString(R.string.PAYWALL_CUSTOM_APP_ICON_SUBTITLE), com.fendebex.pulse.R.drawable.img_first_frame_app_icon)
    )

    /**
     * Runs parallel to getDefaultData: the id at index i names the video at index i. For example,
     * CUSTOMIZE_HOME sits at index 3, the same place as paywall-customize-home.mp4.
     */
    private val defaultMediaItemIds = listOf(
        PaywallItemId.UNLIMITED_LIBRARY,
        PaywallItemId.INCREMENTAL,
        PaywallItemId.MUTED_BEATS,
        PaywallItemId.CUSTOMIZE_HOME,
        PaywallItemId.FULL_PRACTICE_CALENDAR,
        PaywallItemId.ADD_MISSING_SESSIONS,
        PaywallItemId.PERSONALIZED_INSTRUMENTS,
        PaywallItemId.NO_ADS,
        PaywallItemId.CUSTOMIZE_NAVIGATION,
        PaywallItemId.FIFTY_VIDEOS,
        PaywallItemId.CUSTOM_APP_ICON
    )

    /**
     * Finds the first position of the id. An id not in the list makes indexOf return -1, which
     * takeIf turns into null and the elvis operator maps to 0, so the paywall starts on the first
     * default video. For example, FIFTY_VIDEOS gives 9 and any absent id gives 0.
     */
    fun getDefaultStartIndex(paywallItemId: PaywallItemId): Int = defaultMediaItemIds.indexOf(paywallItemId).takeIf { it >= 0 } ?: 0

    /**
     * Returns "EntryPoint" for exactly the ids that getData handles with a branch of their own,
     * and "Default" for the rest. The default argument 0 is not among them, so a call without an
     * argument yields "Default".
     */
    fun getPaywallSource(fromScreen: Int = 0): String = when (fromScreen) {
        1,
        11,
        15,
        55,
        188,
        200 -> "EntryPoint"
        else -> "Default"
    }
}
