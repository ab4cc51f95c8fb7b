/*
 * Supplies the fixed content of a product detail screen as plain lists: musician cards, long
 * images, video entries, reviews, wearing positions and two video links. Nothing is cached, so
 * each call builds a new list. The methods that take a Context resolve their titles and texts
 * through ContextUtils at call time, so the text follows that context's language.
 * PulseWearItAnyWhereAdapter binds position n to entry n of getWearItData, so the order of that
 * list is the slide order.
 */
package com.fendebex.discover.ui.details.pulse.data

import android.content.Context

import com.fendebex.commons.util.ContextUtils
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.discover.ui.details.pulse.model.WearItModel

object PulseDataUtil {

    /**
     * Returns five cards. Each card holds a large photo, a display name, a social handle and a
     * profile photo, in that constructor order. The names and handles are literal text and are not
     * localized.
     */
    fun getDesignedForAllData(): List<DesignedForAllMusiciansModel> {
        return listOf(
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_aldana,
                "NOVA",
                "@novalowend",
                R.drawable.img_pulse_aldana_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_stefano,
                "Marco Vento",
                "@marcoventofilms",
                R.drawable.img_pulse_stefano_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_becky,
                "Jane Harlow",
                "@janeharlowgroove",
                R.drawable.img_pulse_becky_profile
            ),

            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_lino,
                "Min Seo",
                "@ms.beats",
                R.drawable.img_pulse_lino_profile
            ),
            DesignedForAllMusiciansModel(
                R.drawable.img_pulse_kiran,
                "Asha Rao",
                "@asharaomusic",
                R.drawable.img_pulse_kiran_profile
            )
        )
    }

    /**
     * Returns six drawable ids, first to sixth. Only resource ids are returned, so no image is
     * decoded here.
     */
    fun getPulseLongImages(): List<Int> {
        return listOf(
            R.drawable.img_pulse_detail_long_first,
            R.drawable.img_pulse_detail_long_second,
            R.drawable.img_pulse_detail_long_third,
            R.drawable.img_pulse_detail_long_fourth,
            R.drawable.img_pulse_detail_long_fifth,
            R.drawable.img_pulse_detail_long_sixth
        )
    }

    /**
     * Returns two video entries, each with a thumbnail drawable, a localized title, a preformatted
     * duration string such as "1:44" that is shown as is, and an API address for the video. The
     * duration is text, not a number, so nothing checks it against the real length of the video.
     */
    fun getPulseVideos(context: Context): List<PulseDetailVideoModel> {
        return listOf(
            PulseDetailVideoModel(
                R.drawable.img_pulse_detail_video_review_first,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_PULSE_ARTIST_ROBERT_SARZO),
                "1:44",
                "https://api.vimeo.com/me/videos/505993459"
            ),
            PulseDetailVideoModel(
                R.drawable.img_pulse_detail_video_review_second,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_PULSE_ARTIST_BUBBY_LEWIS),
                "2:40",
                "https://api.vimeo.com/me/videos/506009860"
            )
        )
    }

    /**
     * Returns seven reviews, each pairing a star-rating drawable with a reviewer name and a
     * localized review text. The rating exists only as the choice of drawable (four, four and a
     * half, or full stars), so there is no numeric score to sort or average.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        return listOf(
            ReviewsModel(
                R.drawable.ic_review_stars_four_half,
                "Tom Fielding",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_DANIEL_GRAY)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Sam Reyes",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_OLLIE_DURWOOD)
            ),

            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Luis Moreno",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_GERARDO_REBOLLAR)
            ),

            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Clara West",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_ANNA_POWEL)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Mark Ellis",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.MINUENDO_REVIEW_RYAN)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Rita Vance",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_SOL_OLIVERO)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Felix",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_GIDEON)
            )
        )
    }

    /**
     * Returns six wearing positions, each an image paired with its localized label.
     * PulseWearItAnyWhereAdapter shows exactly this many slides, so adding an entry here adds a
     * slide there.
     */
    fun getWearItData(context: Context): List<WearItModel> {
        return listOf(
            WearItModel(
                R.drawable.img_pulse_detail_wrist,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_WRIST)
            ),
            WearItModel(
                R.drawable.img_pulse_detail_arm,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM)
            ),
            WearItModel(
                R.drawable.img_pulse_detail_ankle,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_ANKLE)
            ),
            WearItModel(
                R.drawable.img_pulse_detail_chest,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_CHEST)
            ),
            WearItModel(
                R.drawable.img_pulse_detail_shoulder,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER)
            ),
            WearItModel(
                R.drawable.img_pulse_detail_thigh,
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.BODY_PART_THIGH)
            )
        )
    }

    /**
     * Returns a fixed video API address and needs no Context. Like getUnboxingVideoLink, it
     * returns a constant string, so callers get the same value on every call.
     */
    fun getVideoLink(): String {
        return "https://api.vimeo.com/me/videos/770989418"
    }

    fun getUnboxingVideoLink(): String {
        return "https://api.vimeo.com/me/videos/766023225"
    }
}
