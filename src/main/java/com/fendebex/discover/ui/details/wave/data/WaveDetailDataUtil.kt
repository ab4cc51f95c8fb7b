/*
 * Supplies hard-coded content for the wave detail screen: a list of musician cards, the address of
 * the product video, and a list of reviews whose titles and bodies are read from string resources
 * at call time. Nothing is cached, so each call builds a new list. Only the review list needs a
 * Context, because it reads resource strings. The review entries are ReviewsModel items, the same
 * type ReviewsWithProfileAdapter displays.
 */
package com.fendebex.discover.ui.details.wave.data

import android.content.Context
import com.fendebex.commons.R.string.PERFECT_FIT
import com.fendebex.commons.R.string.WAVE_DETAIL_IMPRESSIVE_TITLE
import com.fendebex.commons.R.string.WAVE_REVIEW_CRISP_SOUND_TITLE
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_A
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_B
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_C
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_D
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_E
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_F
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_G
import com.fendebex.commons.R.string.WAVE_REVIEW_DETAIL_PAGE_H
import com.fendebex.commons.R.string.WAVE_REVIEW_GOOD_SOUND_TITLE
import com.fendebex.commons.R.string.WAVE_REVIEW_GREAT_SOUND
import com.fendebex.commons.R.string.WAVE_REVIEW_LIKE_IT_TITLE
import com.fendebex.commons.R.string.WAVE_REVIEW_MIXING_TITLE
import com.fendebex.commons.R.string.WAVE_REVIEW_NICE_TITLE
import com.fendebex.commons.util.ContextUtils
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.discover.ui.details.pulse.model.DesignedForAllMusiciansModel

/**
 * A Kotlin object, so this is a stateless singleton that callers use without creating an instance.
 */
object WaveDetailDataUtil {

    /**
     * Returns six entries in a fixed order. Each entry pairs a large drawable, a display name, a
     * follower label and a small profile drawable. The follower label is preformatted text, not a
     * number, so it cannot be sorted or reformatted numerically.
     */
    fun getDesignedForAllData() : List<DesignedForAllMusiciansModel>{
        return listOf(
            DesignedForAllMusiciansModel(R.drawable.ic_wave_nate, "Kai Morgan", "6K followers", R.drawable.ic_wave_nate_profile),
            DesignedForAllMusiciansModel(R.drawable.ic_wave_rikki, "Jess Harlow", "27K followers", R.drawable.ic_wave_rikki_profile),
            DesignedForAllMusiciansModel(R.drawable.ic_wave_anton, "Pavel Sorokin", "273K followers", R.drawable.ic_wave_anton_profile),
            DesignedForAllMusiciansModel(R.drawable.ic_wave_evan, "Ray Lim", "14K followers", R.drawable.ic_wave_evan_profile),
            DesignedForAllMusiciansModel(R.drawable.ic_wave_alex, "Marco Bellini", "53K followers", R.drawable.ic_wave_alex_profile),
            DesignedForAllMusiciansModel(R.drawable.ic_wave_sias, "KORU", "11K followers", R.drawable.ic_wave_sias_profile),
        )
    }

    /**
     * Returns a constant API address for the product video as a plain string. Any request or
     * playback is done by the caller.
     */
    fun getProductVideo(): String{
        return "https://api.vimeo.com/me/videos/882780840"
    }

    /**
     * Builds eight reviews, all using the full-star drawable. Titles are read with
     * context.getString, and bodies go through ContextUtils.getStringRes, so both depend on the
     * Context passed in. Reviewer locations and names are literal strings, so they stay the same
     * in every language.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        return listOf(
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(PERFECT_FIT), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_A), R.drawable.ic_wave_review_dave, "Austin, USA", "Ben"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_GREAT_SOUND), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_B), R.drawable.ic_wave_review_sofia, "Bologna, Italy", "Giulia"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_CRISP_SOUND_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_C), R.drawable.ic_wave_review_michael, "Atlanta, USA", "Jason"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_MIXING_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_D), R.drawable.ic_wave_review_min, "Busan, South Korea", "Ji-woo"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_DETAIL_IMPRESSIVE_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_E), R.drawable.ic_wave_review_lisa, "Los Angeles, USA", "Karen"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_NICE_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_F), R.drawable.ic_wave_review_oliver, "Bristol, United Kingdom", "Harry"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_LIKE_IT_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_G), R.drawable.ic_wave_review_leo, "Dortmund, Germany", "Greta"),
            ReviewsModel(R.drawable.ic_review_stars_full, context.getString(WAVE_REVIEW_GOOD_SOUND_TITLE), ContextUtils.getStringRes(context, WAVE_REVIEW_DETAIL_PAGE_H), R.drawable.ic_wave_review_thomas, "Melbourne, Australia", "Liam")
        )
    }
}
