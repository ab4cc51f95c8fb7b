/*
 * Supplies the fixed, hard-coded content of the Pulse detail screen: reviews, featured musicians,
 * wearing positions, long images, video entries and two standalone video URLs. The object holds no
 * state. Every getter builds and returns a new list of literal entries on each call, in the order
 * written here. Getters that take a Context turn string resource ids into localized text through
 * ContextUtils.getStringRes, so they need a context whose resources hold those strings. The
 * musician and image getters need no Context because their text is literal or they return only
 * drawable ids. Adding, removing or reordering entries changes what callers receive at each index.
 */
package com.fendebex.app.discover.ui.details.pulse.data

import android.content.Context
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.app.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.app.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.app.discover.ui.details.pulse.model.WearItModel
import com.fendebex.commons.util.ContextUtils

object PulseDataUtil {

    /**
     * Builds seven reviews, each pairing a star-rating drawable with a literal reviewer name,
     * which is never translated, and review text read from string resources. The list holds the
     * ReviewsModel imported from the minuendo model package, not the ReviewsModel declared in the
     * pulse model package, so a caller expecting the pulse type gets a type mismatch. The star
     * drawables differ per entry, so each rating is a fixed image rather than a computed value.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        return listOf(
            ReviewsModel(
                R.drawable.ic_review_stars_four_half,
                "Sam Porter",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_DANIEL_GRAY
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Jamie Reed",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_OLLIE_DURWOOD
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Chris Lane",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_GERARDO_REBOLLAR
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Dana Fox",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_ANNA_POWEL
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Robin Hale",
                ContextUtils.getStringRes(
                    context,
                    R.string.MINUENDO_REVIEW_RYAN
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Kim Ellis",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_SOL_OLIVERO
                )
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Morgan",
                ContextUtils.getStringRes(
                    context,
                    R.string.PULSE_REVIEW_GIDEON
                )
            ),
        )
    }

    //region MUSCIANS
    fun getDesignedForAllData(): List<DesignedForAllMusiciansModel> {
        // Five musicians, each with a main image, a display name, a handle and a profile image.
        // All text here is literal, which is why this getter takes no Context and its names and
        // handles stay the same in every locale.
        return listOf(
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_aldana,
                "MARISOL",
                "@marisol.music",
                R.drawable.img_pulse_aldana_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_stefano,
                "Luca Bianchi",
                "@lucabianchivideo",
                R.drawable.img_pulse_stefano_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_becky,
                "Jenny Walsh",
                "@jennywalshmusic",
                R.drawable.img_pulse_becky_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_lino,
                "Min Cho",
                "@min.cho",
                R.drawable.img_pulse_lino_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_kiran,
                "Priya Shah",
                "@priyashahmusic",
                R.drawable.img_pulse_kiran_profile
            ),
        )
    }
    //endregion

    //region WEAR IT
    fun getWearItData(context: Context): List<WearItModel> {
        // Six wearing positions, each pairing an illustration with a localized label. Five labels
        // come from placement-position strings, while the thigh label comes from a body-part
        // string. Adding a position means adding both a drawable and a string resource.
        return listOf(
            WearItModel(
                R.drawable.img_pulse_detail_wrist,
                ContextUtils.getStringRes(
                    context,
                    R.string.WEARABLE_PLACEMENT_POSITION_WRIST
                )
            ),
            WearItModel(
                R.drawable.img_pulse_detail_arm,
                ContextUtils.getStringRes(
                    context,
                    R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM
                )
            ),
            WearItModel(
                R.drawable.img_pulse_detail_ankle,
                ContextUtils.getStringRes(
                    context,
                    R.string.WEARABLE_PLACEMENT_POSITION_ANKLE
                )
            ),
            WearItModel(
                R.drawable.img_pulse_detail_chest,
                ContextUtils.getStringRes(
                    context,
                    R.string.WEARABLE_PLACEMENT_POSITION_CHEST
                )
            ),
            WearItModel(
                R.drawable.img_pulse_detail_shoulder,
                ContextUtils.getStringRes(
                    context,
                    R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER
                )
            ),
            WearItModel(
                R.drawable.img_pulse_detail_thigh,
                ContextUtils.getStringRes(
                    context,
                    R.string.BODY_PART_THIGH
                )
            )
        )
    }
    //endregion

    fun getPulseLongImages(): List<Int> {
        // Returns six bare drawable ids with no model or text. Callers therefore receive plain
        // Ints and must treat each one as a drawable resource id.
        return listOf(
            R.drawable.img_pulse_detail_long_first,
            R.drawable.img_pulse_detail_long_second,
            R.drawable.img_pulse_detail_long_third,
            R.drawable.img_pulse_detail_long_fourth,
            R.drawable.img_pulse_detail_long_fifth,
            R.drawable.img_pulse_detail_long_sixth,
        )
    }

    /**
     * Two video entries, each built from a cover drawable, a localized title, a duration and a
     * Vimeo API URL. The duration is a preformatted literal such as "1:44", not a value derived
     * from the video, so it must be edited by hand whenever the linked video changes.
     */
    fun getPulseVideos(context: Context): List<PulseDetailVideoModel> {
        return listOf(
            PulseDetailVideoModel(
                R.drawable.img_pulse_detail_video_review_first,
                ContextUtils.getStringRes(
                    context,
                    R.string.VIDEO_TITLE_PULSE_ARTIST_ROBERT_SARZO
                ),
                "1:44",
                "https://api.vimeo.com/me/videos/505993459"
            ),
            PulseDetailVideoModel(
                R.drawable.img_pulse_detail_video_review_second,
                ContextUtils.getStringRes(
                    context,
                    R.string.VIDEO_TITLE_PULSE_ARTIST_BUBBY_LEWIS
                ),
                "2:40",
                "https://api.vimeo.com/me/videos/506009860"
            ),
        )
    }

    /**
     * Expression-bodied getter that returns a fixed Vimeo API URL for the unboxing video. It needs
     * no Context.
     */
    fun getUnboxingVideoLink() = "https://api.vimeo.com/me/videos/766023225"

    /**
     * Returns another fixed Vimeo API URL, separate from the unboxing link and from the two review
     * videos above.
     */
    fun getVideoLink() = "https://api.vimeo.com/me/videos/512810233"
}
