/*
 * Supplies the fixed content for the Core detail screens: reviews, musician cards, wear
 * placements, image lists, video entries and video URIs. Each getter builds a fresh list on every
 * call. Display strings are resolved through ContextUtils.getStringRes from the context passed in,
 * while names, follower counts and durations are literals. The small-image, wear-it and
 * designed-for-all adapters read their lists once at construction, the last only when given no
 * items. Three video getters choose between two sources by CountryCode.isUSUser, and the two
 * raw-video getters turn a resource ID into an android.resource URI string.
 */
package com.fendebex.home.ui.details.core2.data

import android.app.Activity
import android.content.Context
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.home.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.home.ui.details.pulse.model.WearItModel

/**
 * A singleton object with no state, so its getters can be called from anywhere without setup.
 */
object CoreDataUtil {
    /**
     * Returns seven reviews, each with a star-rating drawable, a reviewer name kept as a literal
     * and so not translated, and a review text looked up in the context's locale.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        return listOf(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Dana Whitfield",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_CHRIS_HAMILTON
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Tomas Velarde Ruiz",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_RUBEN_BERROETA_BUENO
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Nora K",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_SARAH_M
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Owen Pryce",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_JAKE_REID
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Mia Lawton",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_JENNY_NELSON
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Ada Wen",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_LINA_ZHU
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Liam O'Brady",
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.CORE_REVIEW_MATTHEW_OSHEA
                )
            )
        )
    }

    /**
     * Needs no context because nothing here is localized: each card holds a main image, a name, a
     * follower label and a profile image, in that order, five cards in all.
     */
    fun getDesignedForAllData(): List<DesignedForAllMusiciansModel> {
        return listOf(
            DesignedForAllMusiciansModel(
                R.drawable.img_core_kfir,
                "Rafi Talmor",
                "638k followers",
                R.drawable.img_core_kfir_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_lhan,
                "Deniz Arslan",
                "100k followers",
                R.drawable.img_core_lhan_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_diaz,
                "Mateo Ferrer",
                "5k followers",
                R.drawable.img_core_diaz_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_sipa_profile,
                "Irina Volkova",
                "97k followers",
                R.drawable.img_core_sipa_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_akhmai,
                "Kelani Sound",
                "117k followers",
                R.drawable.img_core_akhmai_profile
            )
        )
    }

    /**
     * Four placements in a fixed order: chest, thigh, upper arm and wrist. Each pairs a drawable
     * with its localized label in one WearItModel.
     */
    fun getWearItData(context: Context): List<WearItModel> {
        return listOf(
            WearItModel(
                R.drawable.img_core_chest,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_CHEST
                )
            ),
            WearItModel(
                R.drawable.img_core_thigh,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.BODY_PART_THIGH
                )
            ),
            WearItModel(
                R.drawable.img_core_arm,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM
                )
            ),
            WearItModel(
                R.drawable.img_core_wrist,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_WRIST
                )
            )
        )
    }

    /**
     * A computed property rather than a stored list: the getter runs on each read, so every access
     * returns a new six-item list.
     */
    val coreLongImages: List<Int>
        get() = listOf(
            R.drawable.img_core_large_one,
            R.drawable.img_core_large_second,
            R.drawable.img_core_large_third,
            R.drawable.img_core_large_fourth,
            R.drawable.img_core_large_fifth,
            R.drawable.img_core_large_sixth
        )

    /**
     * Three drawable IDs for the small-image carousel; the order here is the order shown.
     */
    fun getCoreSmallImages(): List<Int> {
        return listOf(
            R.drawable.img_core_works_in_loud,
            R.drawable.img_core_works_in_loud_second,
            R.drawable.img_core_works_in_loud_third
        )
    }

    /**
     * Each entry carries a thumbnail, a localized title, a duration label shown as written and a
     * Vimeo API video URL. The duration is a literal and is not read from the video.
     */
    fun getCoreVideos(context: Context): List<PulseDetailVideoModel> {
        return listOf(
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_second,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_BUBBY_LEWIS
                ),
                "1:21",
                "https://api.vimeo.com/me/videos/505992316"
            ),
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_third,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_JR_ROBINSON
                ),
                "0:52",
                "https://api.vimeo.com/me/videos/505992551"
            ),
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_fourth,
                ContextUtils.getStringRes(
                    context,
                    com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_RANDY_WALDMAN
                ),
                "1:44",
                "https://api.vimeo.com/me/videos/505993260"
            )
        )
    }

    /**
     * Picks one of two Vimeo URLs: the first when CountryCode.isUSUser reports a US user, the
     * other for everyone else.
     */
    fun getVideoLink(context: Context): String {
        return if (CountryCode.isUSUser(context)) {
            "https://api.vimeo.com/me/videos/921059069"
        } else {
            "https://api.vimeo.com/me/videos/888970719"
        }
    }

    /**
     * Same country split as getVideoLink, applied to the unboxing clip.
     */
    fun getUnboxingVideLink(context: Context): String {
        return if (CountryCode.isUSUser(context)) {
            "https://api.vimeo.com/me/videos/921058562"
        } else {
            "https://api.vimeo.com/me/videos/828379800"
        }
    }

    fun getCore2TrackingVideo(activity: Activity): String {
        return "android.resource://" + activity.packageName + "/" + R.raw.video_core_2_tracking
    }

    fun getCore2TunerVideo(activity: Activity): String {
        // The if is an expression that takes the rest of the line, so only the raw ID differs
        // between US and other users. The Activity serves as the context for the country check.
        return "android.resource://" + activity.packageName + "/" + if (CountryCode.isUSUser(activity)) {
            R.raw.core_two_tuner_us_only
        } else {
            R.raw.core_two_tuner
        }
    }
}
