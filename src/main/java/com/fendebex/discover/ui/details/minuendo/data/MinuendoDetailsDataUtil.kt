/*
 * Holds the fixed content of the Minuendo product details screen: localized titles and
 * descriptions, drawable and raw resource ids, an image gallery, an in-the-box gallery and a
 * review list. Text getters take a Context so they can resolve strings, mostly through
 * ContextUtils.getStringRes and in two places through Context.getString. Image getters return bare
 * resource ids. Five title getters have a matching description getter, and a *TitleDesc method
 * joins each pair into a TitleDescriptionModel. Nothing is cached, so each call resolves its
 * strings again and builds new lists.
 */
package com.fendebex.discover.ui.details.minuendo.data

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.annotation.RawRes

import com.fendebex.commons.util.ContextUtils
import com.fendebex.commons.R as CommonsR
import com.fendebex.discover.R
import com.fendebex.discover.ui.details.minuendo.model.InboxModel
import com.fendebex.discover.ui.details.minuendo.model.ReviewsModel
import com.fendebex.discover.ui.details.minuendo.model.TitleDescriptionModel

/**
 * A Kotlin object: one shared instance that holds no state, so its functions can be called from
 * any screen without setup.
 */
object MinuendoDetailsDataUtil {
    /**
     * Environment Render
     */
    fun getTitleAboveRenderedImage(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_DESIGNED_FOR_EVERY_ENVIRONMENT)

    @DrawableRes
    fun getEnvRenderImage(): Int = R.drawable.minuendo_00003_no_shadow_final

    /**
     * Magnetic locking system
     */
    fun getMagnetTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_MAGNETIC_LOCKING_SYSTEM)

    /**
     * Two separate strings are joined with one space added here, so if the parts were "A." and
     * "B." the result would be "A. B.", and neither resource needs a trailing space.
     */
    fun getMagneticDesc(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_NEVER_LOSE_EARPLUGS) + " " + ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_EASY_LOCK)

    /**
     * Calls both getters on every invocation and puts the title first, in the order
     * TitleDescriptionModel takes them.
     */
    fun getMagnetTitleDesc(context: Context) = TitleDescriptionModel(getMagnetTitle(context), getMagneticDesc(context))

    @DrawableRes
    fun getMagneticProductImage(): Int = R.drawable.img_magnetic

    /**
     * Patented Membrane
     */

    fun getPatentedTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_PATENTED_MEMBRANE)

    fun getPatentedDesc(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_MICROMETER_PRECISION)

    /**
     * Same pairing as the magnet section, built from the patented membrane title and description.
     */
    fun getPatentedTitleDesc(context: Context) = TitleDescriptionModel(getPatentedTitle(context), getPatentedDesc(context))

    /**
     * Minuendo Product Gallery
     */
    fun getProductName(context: Context) = "Minuendo earplugs"
    fun getProductTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_ADJUSTABLE_HEARING)


    /**
     * The four gallery drawables, returned in display order as a new list on each call.
     */
    fun getProductGalleryImages(): List<Int> {
        return listOf(
                R.drawable.minu_1,
                R.drawable.minu_2,
                R.drawable.minu_3,
                R.drawable.minu_4
        )
    }

    /**
     * Returns one constant address string for the product video; unlike the text getters it needs
     * no Context.
     */
    fun getProductVideo(): String {
        return "https://api.vimeo.com/me/videos/555053203"
    }

    /**
     * Ear Tip Choice
     */
    fun getEarTipsTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_EARTIPS_FEEL_NATURAL)

    fun getEarTipsDesc(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_ELEVEN_SETS_OF_EARTIPS)

    /**
     * The ear tips title and description, joined the same way as the other pairs.
     */
    fun getEarTipsTitleDesc(context: Context) = TitleDescriptionModel(getEarTipsTitle(context), getEarTipsDesc(context))

    @DrawableRes
    fun getEarTipsProductImage(): Int = R.drawable.img_minuendo_eartips

    /**
     * Natural Sound
     */
    fun getNaturalSoundTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_NATURAL_SOUND)

    fun getNaturalSoundDesc(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_FLAT_FREQUENCY_RESPONSE)

    /**
     * The natural sound pair, joined the same way.
     */
    fun getNaturalTitleDesc(context: Context) = TitleDescriptionModel(getNaturalSoundTitle(context), getNaturalSoundDesc(context))


    /**
     * Second Image
     */
    @DrawableRes
    fun getSecondImage(): Int = R.drawable.img_minuendo_second

    /**
     * Steplessly adjustable
     */

    fun getSteplessTitle(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_STEPLESS_ADJUSTMENTS)

    fun getSteplessDesc(context: Context) = ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_MANUALLY_ADJUSTING)

    /**
     * The stepless adjustment pair, joined the same way.
     */
    fun getStepLessTitleDesc(context: Context) = TitleDescriptionModel(getSteplessTitle(context), getSteplessDesc(context))

    /**
     * What is in the box ?
     */
    fun getInBoxTitle(context: Context) = TitleDescriptionModel(ContextUtils.getStringRes(context,
            CommonsR.string.MINUENDO_WHAT_IS_IN_THE_BOX), "")

    /**
     * The box title just above has an empty description, so that section carries only a heading.
     * This list supplies its content: eight InboxModel entries, each a drawable id and its
     * resolved caption. MediumImagesSliderAdapter shows them in this order, so index 0 is the
     * earplugs slide and index 7 the triple-flange slide.
     */
    fun getInboxGalleryModel(context: Context): List<InboxModel> {
        return listOf(
                InboxModel(R.drawable.img_scrollable_earplugs,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_EARPLUGS_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_case,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_CARRY_CASE_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_leash,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_LEASH_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_brush,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_CLEANING_BRUSH_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_minuendo_foam,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_FOAM_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_silicone,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_SILICONE_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_double,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_FLANGE_IMAGE_CAPTION)),
                InboxModel(R.drawable.img_scrollable_triple,
                        ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_TRIPLE_FLANGE_IMAGE_CAPTION))
        )
    }

    /**
     * What musicians think
     */
    fun getWhatMusiciansTitle(context: Context) = TitleDescriptionModel(context.getString(CommonsR.string.MINUENDO_WHAT_MUSICIANS_THINK), "")

    /**
     * Comfort
     */
    fun getComfortTitle(context: Context) = TitleDescriptionModel(context.getString(CommonsR.string.MINUENDO_UNMATCHED_COMFORT), "")

    /**
     * The comfort title just above also has an empty description; this drawable is the image for
     * that section.
     */
    @DrawableRes
    fun getComfortImage(): Int = R.drawable.img_minuendo_detail_comfort

    @RawRes
    fun getMinuendoDetailGif(): Int = R.raw.minuendo_gif

    /**
     * reviews
     */
    fun getShowAllReviews(context: Context) = ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_SHOW_ALL_REVIEWS_BUTTON)

    /**
     * Seven reviews, each holding a star-rating drawable, a reviewer name and the review text
     * resolved from resources. Given to ReviewsAdapter, this list yields seven rows in this order.
     */
    fun getReviewsModel(context: Context)= listOf<ReviewsModel>(
            ReviewsModel(R.drawable.ic_review_stars_four_half,
                    "Hannah", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_ELIZABETH)),
            ReviewsModel(R.drawable.ic_review_stars_full,
                    "Tom", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_CHRIS)),
            ReviewsModel(R.drawable.ic_review_stars_four,
                    "Leo", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_MAX)),
            ReviewsModel(R.drawable.ic_review_stars_full,
                    "Nora", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_OLIVER)),
            ReviewsModel(R.drawable.ic_review_stars_full,
                    "Paul", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_RYAN)),
            ReviewsModel(R.drawable.ic_review_stars_four,
                    "Ida", ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_SAMUEL)),
            ReviewsModel(R.drawable.ic_review_stars_full,
                    "Finn" , ContextUtils.getStringRes(context, CommonsR.string.MINUENDO_REVIEW_ERIK))
    )
}
