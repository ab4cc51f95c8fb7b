/*
 * Supplies the hard-coded content for the wave detail screen: a Vimeo API address for the product
 * video, a list of six musician cards, and eight reviews built from drawable resources and
 * localized strings. All three are recomputed on each access, so callers get a new list every time
 * and may change it without affecting other callers. The reviews need a Context because their
 * titles and bodies are read from string resources at call time, while the cards use only resource
 * ids and literals.
 */
package com.fendebex.home.ui.details.wave.data

import android.content.Context
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel
import com.fendebex.home.ui.details.pulse.model.DesignedForAllMusiciansModel

object WaveDetailDataUtil {
    /**
     * Computed on each read but always returns the same fixed address.
     */
    val productVideo: String
        get() = "https://api.vimeo.com/me/videos/882780840"

    /**
     * Each access builds a new ArrayList of six entries in display order; a screen that reads this
     * property twice holds two separate lists.
     */
    val designedForAllData: List<DesignedForAllMusiciansModel>
        get() {
            // Each model takes, in order, a drawable id, a display name, a follower-count label
            // and a second drawable id; the positional order must match the model's constructor.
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
            // Returned as List, so callers see a read-only view of the mutable list built above.
            return designedForAllMusiciansDataModel
        }

    /**
     * Builds eight reviews, all with the same full-stars drawable; title and body strings come
     * from the commons module's resources and are resolved against the given context, so the text
     * matches that context's locale and a new call is needed to pick up a configuration change.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        val reviewsData: MutableList<ReviewsModel> = ArrayList()
        // Arguments are positional and must follow ReviewsModel's constructor order: star
        // drawable, title, body text, portrait drawable, then two literal strings that are not
        // localized.
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.PERFECT_FIT)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_A),
                R.drawable.ic_wave_review_dave,
                "Austin, USA",
                "Jordan"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_GREAT_SOUND)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_B),
                R.drawable.ic_wave_review_sofia,
                "Bologna, Italy",
                "Marta"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_CRISP_SOUND_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_C),
                R.drawable.ic_wave_review_michael,
                "Atlanta, USA",
                "Kevin"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_MIXING_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_D),
                R.drawable.ic_wave_review_min,
                "Busan, South Korea",
                "Ji-woo"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_DETAIL_IMPRESSIVE_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_E),
                R.drawable.ic_wave_review_lisa,
                "Los Angeles, USA",
                "Carla"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_NICE_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_F),
                R.drawable.ic_wave_review_oliver,
                "Bristol, United Kingdom",
                "Harvey"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_LIKE_IT_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_G),
                R.drawable.ic_wave_review_leo,
                "Dortmund, Germany",
                "Greta"
            )
        )
        reviewsData.add(
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "${context.getString(com.fendebex.commons.R.string.WAVE_REVIEW_GOOD_SOUND_TITLE)}",
                ContextUtils.getStringRes(context, com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_H),
                R.drawable.ic_wave_review_thomas,
                "Melbourne, Australia",
                "Warren"
            )
        )

        // The list has eight entries, so an adapter fed from it reports an item count of eight.
        return reviewsData
    }
}
