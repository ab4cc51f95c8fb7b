/*
 * Supplies the fixed content of a product detail screen: placement images with labels, musician
 * cards, video entries, reviews, image lists, and video addresses chosen by the user's country.
 * Each function builds a new list or string on every call. Functions that take a context resolve
 * localized strings through ContextUtils at call time. The adapters above read these lists once,
 * when they are constructed.
 */
package com.fendebex.discover.ui.details.core2.data

import android.app.Activity
import android.content.Context
import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.util.CountryCode
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.discover.ui.details.pulse.model.WearItModel

/**
 * Holds no state or cache, so its functions can be called in any order from any screen.
 */
object CoreDataUtil {
    /**
     * WEAR IT ANY WHERE LIST
     */
    fun getWearItData(context: Context) : List<WearItModel> {
        // Returns four placements in display order, each pairing a drawable id with a label looked
        // up in the commons string resources through the given context.
        return listOf(
            WearItModel(
                R.drawable.img_core_chest,
            ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_CHEST)
            ),
            WearItModel(
                R.drawable.img_core_thigh,
            ContextUtils.getStringRes(context, com.fendebex.commons.R.string.BODY_PART_THIGH)
            ),
            WearItModel(
                R.drawable.img_core_arm,
            ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM)

            ),
            WearItModel(
                R.drawable.img_core_wrist,
            ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_WRIST)
            )
        )
    }

    /**
     * DESIGNED FOR ALL MUSICIANS LIST
     */
    fun getDesignedForAllData() : List<DesignedForAllMusiciansModel> {
        // Returns five fixed cards, each with a cover image, a display name, a follower text and a
        // profile image. The texts are literal, not localized, and the fourth entry uses the same
        // drawable for both cover and profile.
        return listOf(
            DesignedForAllMusiciansModel(
                R.drawable.img_core_kfir,
                "Dana Whitfield",
                "638k followers",
                R.drawable.img_core_kfir_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_lhan,
                "Noel Brandt",
                "100k followers",
                R.drawable.img_core_lhan_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_diaz,
                "Tomas Verde",
                "5k followers",
                R.drawable.img_core_diaz_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_sipa_profile,
                "Irina Lasko",
                "97k followers",
                R.drawable.img_core_sipa_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_core_akhmai,
                "Example Beats",
                "117k followers",
                R.drawable.img_core_akhmai_profile
            )
        )
    }

    /**
     * VIDEO REVIEWS
     */
    fun getCoreVideos(context: Context) : List<PulseDetailVideoModel> {
        // Returns three video entries, each with a thumbnail, a localized title, a duration label
        // shown as given, and a video API address. Only the titles need the context.
        return listOf(
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_second,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_BUBBY_LEWIS),
                "1:21",
                "https://api.vimeo.com/me/videos/505992316"
            ),
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_third,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_JR_ROBINSON),
                "0:52",
            "https://api.vimeo.com/me/videos/505992551"
            ),
            PulseDetailVideoModel(
                R.drawable.img_core_detail_video_review_fourth,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_CORE_ARTIST_RANDY_WALDMAN),
                "1:44",
                "https://api.vimeo.com/me/videos/505993260"
            )
        )
    }

    /**
     * ITEMS LINK STARTS
     */
    fun getVideoLink(context: Context): String {
        // Chooses between two video API addresses by whether CountryCode reports a US user,
        // checked on each call.
        return if (CountryCode.isUSUser(context)) {
            return "https://api.vimeo.com/me/videos/921059069"
        } else {
            "https://api.vimeo.com/me/videos/888970719"
        }
    }

    fun getUnboxingVideLink(context: Context): String {
        // Uses the same country split as getVideoLink, but for the unboxing video. The two
        // functions decide independently, so a change to the US rule has to be made in both.
        return if (CountryCode.isUSUser(context)) {
            return "https://api.vimeo.com/me/videos/921058562"
        } else {
            "https://api.vimeo.com/me/videos/828379800"
        }
    }

    fun getCore2TunerVideo(activity: Activity): String {
        // Chooses a bundled raw video rather than a web address: the US-only tuner video for US
        // users and the general one otherwise.
        val tunerVid = if (CountryCode.isUSUser(activity)) {
            R.raw.core_two_tuner_us_only
        } else  {
            R.raw.core_two_tuner
        }
        // Builds an android.resource URI from the package name and the numeric raw resource id, a
        // form a video player can open from the app's own resources.
        return "android.resource://" + activity.packageName + "/" + tunerVid
    }

    fun getCore2TrackingVideo(activity: Activity): String {
        // Uses the same resource URI form as getCore2TunerVideo, with no country split.
        return "android.resource://" + activity.packageName + "/" + R.raw.video_core_2_tracking
    }

    /**
     * REVIEW MODEL ITEMS
     */
    fun getReviewsModel(context: Context) : List<ReviewsModel> {
        // Returns seven reviews, each a star drawable (full or four stars), a literal reviewer
        // name and a localized review text. The displayed name is the literal string and is not
        // read from the string resource.
        return listOf(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Jordan Ellis",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_CHRIS_HAMILTON)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Pablo Serrano Ruiz",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_RUBEN_BERROETA_BUENO)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Laura K",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_SARAH_M)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Owen Price",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_JAKE_REID)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Mia Carter",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_JENNY_NELSON)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Ana Wei",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_LINA_ZHU)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Liam O'Connor",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.CORE_REVIEW_MATTHEW_OSHEA)
            )
        )
    }

    /**
     * IMAGE SMALL
     */
    fun getCoreSmallImages(): List<Int> {
        // Three drawable ids read by CorSmallImagesAdapter, whose row count is the size of this
        // list, so adding an entry here adds a row there.
        return listOf<Int>(
            R.drawable.img_core_works_in_loud,
            R.drawable.img_core_works_in_loud_second,
            R.drawable.img_core_works_in_loud_third
        )
    }

    /**
     * IMAGE LARGE
     */
    fun getCoreLongImages(): List<Int> {
        // Returns six large drawable ids in display order, with no context needed.
        return listOf<Int>(
            R.drawable.img_core_large_one,
            R.drawable.img_core_large_second,
            R.drawable.img_core_large_third,
            R.drawable.img_core_large_fourth,
            R.drawable.img_core_large_fifth,
            R.drawable.img_core_large_sixth,
        )
    }
}
