/*
 * Supplies hard-coded content for the wave pro detail screen: two Vimeo API addresses built from
 * fixed video ids, a product video alias that points at the inline one, and the same six musician
 * cards used by the wave screen. Every property is a getter, so each access recomputes its value
 * and the card list is a fresh ArrayList every time.
 */
package com.fendebex.home.ui.details.wave_pro.data

import com.fendebex.home.R
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel

object WaveProDetailDataUtil {

    /**
     * Each id is appended to the same API prefix, so changing a video only means changing its id
     * here.
     */
    private const val INLINE_VIDEO_ID = "1163938743"
    private const val FULLSCREEN_REVIEW_VIDEO_ID = "1163938162"

    val inlineStreamVideoUrl: String
        get() = "https://api.vimeo.com/me/videos/" + INLINE_VIDEO_ID

    val fullscreenReviewVideoUrl: String
        get() = "https://api.vimeo.com/me/videos/" + FULLSCREEN_REVIEW_VIDEO_ID

    /**
     * Delegates to inlineStreamVideoUrl, so the product video and the inline stream always resolve
     * to the same address.
     */
    val productVideo: String
        get() = inlineStreamVideoUrl

    /**
     * Same six entries in the same order as the wave screen's list; the two lists are separate
     * copies, so an edit to one does not reach the other.
     */
    val designedForAllData: List<DesignedForAllMusiciansModel>
        get() {
            val designedForAllMusiciansDataModel: MutableList<DesignedForAllMusiciansModel> =
                ArrayList()
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_nate,
                    "Nate Wong",
                    "6K followers",
                    R.drawable.ic_wave_nate_profile
                )
            )
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_rikki,
                    "Rikki Lee",
                    "27K followers",
                    R.drawable.ic_wave_rikki_profile
                )
            )
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_anton,
                    "Anton Glushkin",
                    "273K followers",
                    R.drawable.ic_wave_anton_profile
                )
            )
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_evan,
                    "Evan Tan",
                    "14K followers",
                    R.drawable.ic_wave_evan_profile
                )
            )
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_alex,
                    "Alessandro Giordani",
                    "53K followers",
                    R.drawable.ic_wave_alex_profile
                )
            )
            designedForAllMusiciansDataModel.add(
                DesignedForAllMusiciansModel(
                    R.drawable.ic_wave_sias,
                    "SIAS",
                    "11K followers",
                    R.drawable.ic_wave_sias_profile
                )
            )
            return designedForAllMusiciansDataModel
        }
}
