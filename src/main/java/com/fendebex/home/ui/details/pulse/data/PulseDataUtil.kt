/*
 * Supplies hard-coded content for the pulse detail sections: reviews, featured musicians, wearing
 * positions, tall images and video entries, plus two standalone video addresses. Each call builds
 * a new list, so lists returned by earlier calls are not shared with later ones. Methods that take
 * a Context resolve their text through ContextUtils.getStringRes at call time. The others need no
 * context because they hold only drawable IDs and literal strings.
 */
package com.fendebex.home.ui.details.pulse.data

import android.content.Context
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.home.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.home.ui.details.pulse.model.WearItModel

object PulseDataUtil {
  /**
   * Seven entries, in the order given. Each pairs a star-rating drawable and a literal display
   * name with a review text taken from the context's string resources. The names are literal
   * strings, so they do not change with the context.
   */
  fun getReviewsModel(context: Context): List<ReviewsModel> {
    return listOf(
      ReviewsModel(
        R.drawable.ic_review_stars_four_half,
        "Jordan Reed",
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_DANIEL_GRAY)
      ),
      ReviewsModel(
        R.drawable.ic_review_stars_full,
        "Max Turner",
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_OLLIE_DURWOOD)
      ),
      ReviewsModel(
        R.drawable.ic_review_stars_four,
        "Luis Moreno",
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_GERARDO_REBOLLAR)
      ),
      ReviewsModel(
        R.drawable.ic_review_stars_full,
        "Clara Hughes",
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.PULSE_REVIEW_ANNA_POWEL)
      ),
      ReviewsModel(
        R.drawable.ic_review_stars_full,
        "Tom Becker",
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.MINUENDO_REVIEW_RYAN)
      ),
      ReviewsModel(
        R.drawable.ic_review_stars_four,
        "Iris Vega",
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
   * Five entries, each holding a main image, a display name, a handle and a profile image, in that
   * constructor order. No context is needed because every field is a drawable ID or a literal
   * string. PulseDesignedForAllAdapter reads this once when it is created, so its item count is
   * five.
   */
  fun getDesignedForAllData(): List<DesignedForAllMusiciansModel> {
    val designedForAllMusicianModel: MutableList<DesignedForAllMusiciansModel> =
      ArrayList()
    designedForAllMusicianModel.add(
      DesignedForAllMusiciansModel(
        R.drawable.img_pulse_aldana,
        "MARISOL",
        "@marisolbass",
        R.drawable.img_pulse_aldana_profile
      )
    )
    designedForAllMusicianModel.add(
      DesignedForAllMusiciansModel(
        R.drawable.img_pulse_stefano,
        "Marco Ferri",
        "@marcoferrivideo",
        R.drawable.img_pulse_stefano_profile
      )
    )
    designedForAllMusicianModel.add(
      DesignedForAllMusiciansModel(
        R.drawable.img_pulse_becky,
        "Hannah Cole",
        "@hannahcolebass",
        R.drawable.img_pulse_becky_profile
      )
    )
    designedForAllMusicianModel.add(
      DesignedForAllMusiciansModel(
        R.drawable.img_pulse_lino,
        "Min Seo",
        "@ms.drums",
        R.drawable.img_pulse_lino_profile
      )
    )
    designedForAllMusicianModel.add(
      DesignedForAllMusiciansModel(
        R.drawable.img_pulse_kiran,
        "Priya Nair",
        "@priyanairmusic",
        R.drawable.img_pulse_kiran_profile
      )
    )

    return designedForAllMusicianModel
  }

  /**
   * Six entries, each an image paired with a label resolved from the given context at call time.
   * PulseWearItAnyWhereAdapter calls this with its own constructor context when it is built.
   */
  fun getWearItData(context: Context): List<WearItModel> {
    val wearItModels: MutableList<WearItModel> = ArrayList()
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_wrist,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_WRIST)
      )
    )
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_arm,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM)
      )
    )
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_ankle,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_ANKLE)
      )
    )
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_chest,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_CHEST)
      )
    )
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_shoulder,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WEARABLE_PLACEMENT_POSITION_SHOULDER)
      )
    )
    // This last label comes from a body-part string, while the five entries above use the
    // placement-position strings.
    wearItModels.add(
      WearItModel(
        R.drawable.img_pulse_detail_thigh,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.BODY_PART_THIGH)
      )
    )
    return wearItModels
  }

  /**
   * Six drawable IDs, returned in a fixed first-to-sixth order; no context is needed.
   */
  fun getPulseLongImages(): List<Int> {
    val images: MutableList<Int> = ArrayList()
    images.add(R.drawable.img_pulse_detail_long_first)
    images.add(R.drawable.img_pulse_detail_long_second)
    images.add(R.drawable.img_pulse_detail_long_third)
    images.add(R.drawable.img_pulse_detail_long_fourth)
    images.add(R.drawable.img_pulse_detail_long_fifth)
    images.add(R.drawable.img_pulse_detail_long_sixth)
    return images
  }

  /**
   * Returns a constant address string; nothing in this object fetches it. getUnboxingVideoLink
   * follows the same pattern for a different video.
   */
  fun getVideoLink(): String {
    return "https://api.vimeo.com/me/videos/770989418"
  }

  fun getUnboxingVideoLink(): String {
    return "https://api.vimeo.com/me/videos/766023225"
  }

  /**
   * Two entries, each made of a thumbnail drawable, a title resolved from the context, a duration
   * and a video address. The duration is kept as display text such as "1:44", not as a number, so
   * nothing here sums or compares durations.
   */
  fun getPulseVideos(context: Context): List<PulseDetailVideoModel> {
    val pulseDetailVideoModels: MutableList<PulseDetailVideoModel> = ArrayList()
    pulseDetailVideoModels.add(
      PulseDetailVideoModel(
        R.drawable.img_pulse_detail_video_review_first,
        ContextUtils.getStringRes(
          context,
          com.fendebex.commons.R.string.VIDEO_TITLE_PULSE_ARTIST_ROBERT_SARZO
        ),
        "1:44",
        "https://api.vimeo.com/me/videos/505993459"
      )
    )
    pulseDetailVideoModels.add(
      PulseDetailVideoModel(
        R.drawable.img_pulse_detail_video_review_second,
        ContextUtils.getStringRes(context, com.fendebex.commons.R.string.VIDEO_TITLE_PULSE_ARTIST_BUBBY_LEWIS),
        "2:40",
        "https://api.vimeo.com/me/videos/506009860"
      )
    )
    return pulseDetailVideoModels
  }
}
