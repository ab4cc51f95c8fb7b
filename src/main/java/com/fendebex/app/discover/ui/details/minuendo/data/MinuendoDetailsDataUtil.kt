/*
 * Supplies the fixed content of the Minuendo details screen: strings read through the getStringRes
 * Context extension, drawable and raw resource ids, and small lists built from them. Each
 * title/description pair is built by calling its matching single title and description getters, so
 * the pair and its parts read the same string resources. Nothing is cached: each call looks its
 * strings up again and builds new lists. The in-box gallery list feeds MediumImagesSliderAdapter,
 * and the review list matches the List<ReviewsModel> that ReviewsAdapter takes.
 */
package com.fendebex.app.discover.ui.details.minuendo.data

import android.content.Context
import com.fendebex.app.discover.R
import com.fendebex.app.discover.ui.details.minuendo.model.InboxModel
import com.fendebex.app.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.app.discover.ui.details.minuendo.model.TitleDescriptionModel
import com.fendebex.commons.util.getStringRes

/**
 * Holds no fields, so its members can be called in any order and from any screen that has a
 * Context.
 */
object MinuendoDetailsDataUtil {

    fun getProductTitle(context: Context): String = context.getStringRes(R.string.MINUENDO_ADJUSTABLE_HEARING)

    fun getTitleAboveRenderedImage(context: Context): String = context.getStringRes(R.string.MINUENDO_DESIGNED_FOR_EVERY_ENVIRONMENT)

    /**
     * A List<Int> of four drawable ids, the shape LargeImagesSliderAdapter takes; an adapter given
     * this list shows the slides in this order.
     */
    fun getProductGalleryImages(): List<Int> =
        listOf(R.drawable.minu_1, R.drawable.minu_2, R.drawable.minu_3, R.drawable.minu_4)

    /**
     * Built from the two getters below, so changing either string resource changes this pair and
     * the single getter alike.
     */
    fun getNaturalTitleDesc(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(
            title = getNaturalSoundTitle(context),
            description = getNaturalSoundDesc(context)
        )

    fun getNaturalSoundTitle(context: Context): String =
        context.getStringRes(R.string.MINUENDO_NATURAL_SOUND)

    fun getNaturalSoundDesc(context: Context): String =
        context.getStringRes(R.string.MINUENDO_FLAT_FREQUENCY_RESPONSE)


    /**
     * Pair built the same way from getPatentedTitle and getPatentedDesc.
     */
    fun getPatentedTitleDesc(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(title = getPatentedTitle(context), description = getPatentedDesc(
            context
        ))

    fun getPatentedTitle(context: Context): String =
        context.getStringRes(R.string.MINUENDO_PATENTED_MEMBRANE)


    fun getPatentedDesc(context: Context): String =
        context.getStringRes(R.string.MINUENDO_MICROMETER_PRECISION)


    /**
     * Plain drawable id; no Context is needed because nothing is looked up here.
     */
    fun getSecondImage(): Int = R.drawable.img_minuendo_second

    /**
     * Pair built from getSteplessTitle and getSteplessDesc.
     */
    fun getStepLessTitleDesc(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(title = getSteplessTitle(context), description = getSteplessDesc(context))

    fun getSteplessTitle(context: Context): String =
        context.getStringRes(R.string.MINUENDO_STEPLESS_ADJUSTMENTS)


    fun getSteplessDesc(context: Context): String =
        context.getStringRes(R.string.MINUENDO_MANUALLY_ADJUSTING)


    /**
     * Pair built from getEarTipsTitle and getEarTipsDesc.
     */
    fun getEarTipsTitleDesc(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(title = getEarTipsTitle(context), description = getEarTipsDesc(context))

    fun getEarTipsTitle(context: Context): String =
        context.getStringRes(R.string.MINUENDO_EARTIPS_FEEL_NATURAL)

    fun getEarTipsDesc(context: Context): String =
        context.getStringRes(R.string.MINUENDO_ELEVEN_SETS_OF_EARTIPS)


    /**
     * Description comes from getMagneticDesc, the only description made of more than one string
     * resource.
     */
    fun getMagnetTitleDesc(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(title = getMagnetTitle(context), description = getMagneticDesc(context))

    fun getMagnetTitle(context: Context): String =
        context.getStringRes(R.string.MINUENDO_MAGNETIC_LOCKING_SYSTEM)

    /**
     * Joins two string resources with a single space; for example, "A." and "B." become "A. B.".
     */
    fun getMagneticDesc(context: Context): String =
        context.getStringRes(R.string.MINUENDO_NEVER_LOSE_EARPLUGS) + " " +
                context.getStringRes(R.string.MINUENDO_EASY_LOCK)

    /**
     * Title-only pair: an empty string is passed as the description.
     */
    fun getInBoxTitle(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(context.getStringRes(R.string.MINUENDO_WHAT_IS_IN_THE_BOX), "")

    /**
     * Returns a fixed remote URL string; no request is made here.
     */
    fun getProductVideo(): String = "https://api.vimeo.com/me/videos/555053203"

    /**
     * Id from R.raw rather than R.drawable, unlike the other image getters.
     */
    fun getMinuendoDetailGif(): Int = R.raw.minuendo_gif

    /**
     * The return type is inferred as Int from the resource id.
     */
    fun getEarTipsProductImage() = R.drawable.img_minuendo_eartips

    fun getMagneticProductImage(): Int = R.drawable.img_magnetic

    fun getEnvRenderImage() = R.drawable.minuendo_00003_no_shadow_final

    /**
     * Eight image and caption pairs in display order. MediumImagesSliderAdapter calls this once at
     * construction, so each caption is looked up once per adapter.
     */
    fun getInboxGalleryModel(context: Context): List<InboxModel> =
        listOf(
            InboxModel(
                R.drawable.img_scrollable_earplugs,
                context.getStringRes(R.string.MINUENDO_EARPLUGS_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_case,
                context.getStringRes(R.string.MINUENDO_CARRY_CASE_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_leash,
                context.getStringRes(R.string.MINUENDO_LEASH_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_brush,
                context.getStringRes(R.string.MINUENDO_CLEANING_BRUSH_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_minuendo_foam,
                context.getStringRes(R.string.MINUENDO_FOAM_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_silicone,
                context.getStringRes(R.string.MINUENDO_SILICONE_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_double,
                context.getStringRes(R.string.MINUENDO_FLANGE_IMAGE_CAPTION)
            ), InboxModel(
                R.drawable.img_scrollable_triple,
                context.getStringRes(R.string.MINUENDO_TRIPLE_FLANGE_IMAGE_CAPTION)
            )
        )

    fun getProductName(context: Context): String =
        "Minuendo earplugs"

    /**
     * Title-only pair like getInBoxTitle, with its title read through Context.getString.
     */
    fun getComfortTitle(context: Context): TitleDescriptionModel =
        TitleDescriptionModel(context.getString(R.string.MINUENDO_UNMATCHED_COMFORT), "")

    fun getComfortImage(): Int = R.drawable.img_minuendo_detail_comfort

    /**
     * Title-only pair with an empty description, read the same way as getComfortTitle.
     */
    fun getWhatMusiciansTitle(context: Context): TitleDescriptionModel =
        TitleDescriptionModel (context.getString(R.string.MINUENDO_WHAT_MUSICIANS_THINK), "")

    fun getShowAllReviews(context: Context): String =
        context.getStringRes(R.string.MINUENDO_SHOW_ALL_REVIEWS_BUTTON)

    /**
     * Seven reviews, each pairing a star-rating drawable with a reviewer label and a review string
     * resource. The inferred type is List<ReviewsModel>, the type ReviewsAdapter takes, and the
     * list order is the row order there.
     */
    fun getReviewsModel(context: Context) =
        listOf(
            ReviewsModel( reviewImage = R.drawable.ic_review_stars_four_half, reviewer = "Avery", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_ELIZABETH)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_full, reviewer = "Blake", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_CHRIS)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_four, reviewer = "Casey", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_MAX)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_full, reviewer = "Devon", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_OLIVER)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_full, reviewer = "Emery", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_RYAN)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_four, reviewer = "Finley", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_SAMUEL)),
            ReviewsModel(reviewImage = R.drawable.ic_review_stars_full, reviewer = "Harper", reviewText = context.getStringRes(R.string.MINUENDO_REVIEW_ERIK))
        )

}
