/*
 * Supplies the fixed content for the core detail screen: reviews, musician cards, wear positions,
 * two image sequences, video entries and two video links. Every function builds a new list or
 * value on each call, so callers that store the result, as the adapters do, keep their own copy.
 * Functions that take a Context resolve localized text through ContextUtils.getStringRes at call
 * time. The rest return only drawable ids and literal strings.
 */
package com.fendebex.app.discover.ui.details.core.data

import android.content.Context

import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.app.discover.ui.details.pulse.model.DesignedForAllMusiciansModel
import com.fendebex.app.discover.ui.details.pulse.model.PulseDetailVideoModel
import com.fendebex.app.discover.ui.details.pulse.model.WearItModel
import com.fendebex.commons.util.ContextUtils

object CoreDataUtil {
  /**
   * Returns seven reviews, each made of a star drawable, a display name and localized review text.
   * Two entries use the four-star drawable and the other five use the full one. listOf keeps the
   * entries in the order written.
   */
  fun getReviewsModel(context: Context) = listOf(
    ReviewsModel(
      R.drawable.ic_review_stars_full,
      "Alex Carter",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_CHRIS_HAMILTON)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_four,
      "Jordan Blake Perez",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_RUBEN_BERROETA_BUENO)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_full,
      "Dana K",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_SARAH_M)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_full,
      "Chris Doe",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_JAKE_REID)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_full,
      "Pat Morgan",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_JENNY_NELSON)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_full,
      "Kim Lee",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_LINA_ZHU)
    ),
    ReviewsModel(
      R.drawable.ic_review_stars_four,
      "Robin Hale",
      ContextUtils.getStringRes(context, R.string.CORE_REVIEW_MATTHEW_OSHEA)
    )
  )

  /**
   * Returns five musician cards, each with a main image, a name, follower text and a profile
   * image. The follower text is a fixed literal, so it is not localized.
   */
  fun getDesignedForAllData() = listOf(
    DesignedForAllMusiciansModel(
      R.drawable.img_core_kfir,
      "Sam Rivers",
      "638k followers",
      R.drawable.img_core_kfir_profile
    ),
    DesignedForAllMusiciansModel(
      R.drawable.img_core_lhan,
      "Taylor Brooks",
      "100k followers",
      R.drawable.img_core_lhan_profile
    ),
    DesignedForAllMusiciansModel(
      R.drawable.img_core_diaz,
      "Morgan Vale",
      "5k followers",
      R.drawable.img_core_diaz_profile
    ),
    DesignedForAllMusiciansModel(
      R.drawable.img_core_sipa_profile,
      "Casey Lind",
      "97k followers",
      R.drawable.img_core_sipa_profile
    ),
    DesignedForAllMusiciansModel(
      R.drawable.img_core_akhmai,
      "Nova Beats",
      "117k followers",
      R.drawable.img_core_akhmai_profile
    )
  )

  /**
   * Returns four positions in the order chest, thigh, upper arm, wrist; each label comes from a
   * string resource in the given context's locale.
   */
  fun getWearItData(context: Context) = listOf(
    WearItModel(
      R.drawable.img_core_chest,
      ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_CHEST)
    ),
    WearItModel(
      R.drawable.img_core_thigh,
      ContextUtils.getStringRes(context, R.string.BODY_PART_THIGH)
    ),
    WearItModel(
      R.drawable.img_core_arm,
      ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_UPPER_ARM)
    ),
    WearItModel(
      R.drawable.img_core_wrist,
      ContextUtils.getStringRes(context, R.string.WEARABLE_PLACEMENT_POSITION_WRIST)
    )
  )

  /**
   * Returns six large drawable ids in sequence; only ids are returned, so loading the images is
   * left to whichever view uses them.
   */
  fun getCoreLongImages() = listOf(
    R.drawable.img_core_large_one,
    R.drawable.img_core_large_second,
    R.drawable.img_core_large_third,
    R.drawable.img_core_large_fourth,
    R.drawable.img_core_large_fifth,
    R.drawable.img_core_large_sixth
  )

  /**
   * Returns three drawable ids, which CorSmallImagesAdapter binds one per row, so that adapter
   * always shows three rows.
   */
  fun getCoreSmallImages() = listOf(
    R.drawable.img_core_works_in_loud,
    R.drawable.img_core_works_in_loud_second,
    R.drawable.img_core_works_in_loud_third
  )

  /**
   * Returns six video entries, each holding a thumbnail, a localized title, a duration label and a
   * video API link. The duration is plain display text such as 0:49, not a number of seconds.
   */
  fun getCoreVideos(context: Context) = listOf(
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_really_made,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_REALLY_MADE),
      "0:49",
      "https://api.vimeo.com/me/videos/815241140"
    ),
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_secret,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_SECRET),
      "0:35",
      "https://api.vimeo.com/me/videos/815242022"
    ),
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_first,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_UNBOXING),
      "0:33",
      "https://api.vimeo.com/me/videos/515574663"
    ),
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_second,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_ARTIST_BUBBY_LEWIS),
      "1:21",
      "https://api.vimeo.com/me/videos/505992316"
    ),
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_third,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_ARTIST_JR_ROBINSON),
      "0:52",
      "https://api.vimeo.com/me/videos/505992551"
    ),
    PulseDetailVideoModel
    (
      R.drawable.img_core_detail_video_review_fourth,
      ContextUtils.getStringRes(context, R.string.VIDEO_TITLE_CORE_ARTIST_RANDY_WALDMAN),
      "1:44",
      "https://api.vimeo.com/me/videos/505993260"
    )
  )

  /**
   * Returns the same link as the unboxing entry in getCoreVideos, so a change to one leaves the
   * two out of step unless both are edited.
   */
  fun getUnboxingVideLink() = "https://api.vimeo.com/me/videos/515574663"

  /**
   * Returns a video link that matches no entry in getCoreVideos.
   */
  fun getVideoLink() = "https://api.vimeo.com/me/videos/527144238"
}
