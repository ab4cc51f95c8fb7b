/*
 * Serves as a stateless catalogue of fixed content for one product's detail screen: text comes
 * from the shared commons string resources looked up through the given Context, while images, the
 * animation and gallery entries are resource ids from the home module. Paired getters feed
 * TitleDescriptionModel factories, and the two list builders supply the in-the-box gallery and the
 * review list used by the adapters. Nothing is cached, so each call re-reads resources and returns
 * a fresh object or list, reflecting the configuration of whatever context is passed.
 */
package com.fendebex.home.ui.details.minuendo.data

import android.content.Context

import com.fendebex.commons.R as CommonR
import com.fendebex.commons.util.ContextUtils
import com.fendebex.home.R
import com.fendebex.home.ui.details.minuendo.model.InboxModel
import com.fendebex.home.ui.details.minuendo.model.ReviewsModel
import com.fendebex.home.ui.details.minuendo.model.TitleDescriptionModel

object MinuendoDetailsDataUtil {
    /**
     * Returns a hard-coded literal instead of a resource, so this name stays the same in every
     * locale.
     */
    fun getProductName(context: Context): String {
        return "Minuendo earplugs"
    }

    /**
     * Most getters follow this pattern: resolve one commons string through ContextUtils with the
     * caller's context.
     */
    fun getProductTitle(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_ADJUSTABLE_HEARING)
    }

    fun getTitleAboveRenderedImage(context: Context): String {
        return ContextUtils.getStringRes(
            context,
            CommonR.string.MINUENDO_DESIGNED_FOR_EVERY_ENVIRONMENT
        )
    }

    /**
     * Returns a fixed address string rather than a resource id; callers receive the same value
     * regardless of context.
     */
    fun getProductVideo(): String {
        return "https://api.vimeo.com/me/videos/555053203"
    }

    /**
     * Four drawable ids in display order, as a List<Int> of the kind LargeImagesSliderAdapter
     * takes; a new list is built on each call.
     */
    fun getProductGalleryImages(): List<Int> {
        return listOf(
            R.drawable.minu_1,
            R.drawable.minu_2,
            R.drawable.minu_3,
            R.drawable.minu_4,
        )
    }

    /**
     * Combines the two getters below into one model: the first argument is the title, the second
     * the description.
     */
    fun getNaturalTitleDesc(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(
            getNaturalSoundTitle(
                context
            ),
            getNaturalSoundDesc(context),
        )
    }

    fun getNaturalSoundTitle(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_NATURAL_SOUND)
    }

    fun getNaturalSoundDesc(context: Context): String {
        return ContextUtils.getStringRes(
            context,
            CommonR.string.MINUENDO_FLAT_FREQUENCY_RESPONSE
        )
    }

    /**
     * Same title-then-description pairing as getNaturalTitleDesc.
     */
    fun getPatentedTitleDesc(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(getPatentedTitle(context), getPatentedDesc(context))
    }

    fun getPatentedTitle(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_PATENTED_MEMBRANE)
    }

    fun getPatentedDesc(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_MICROMETER_PRECISION)
    }

    /**
     * Plain resource ids like this one need no Context because they are compile-time constants of
     * R.
     */
    fun getSecondImage(): Int {
        return R.drawable.img_minuendo_second
    }

    fun getStepLessTitleDesc(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(getSteplessTitle(context), getSteplessDesc(context))
    }

    fun getSteplessTitle(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_STEPLESS_ADJUSTMENTS)
    }

    fun getSteplessDesc(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_MANUALLY_ADJUSTING)
    }

    fun getEarTipsTitleDesc(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(getEarTipsTitle(context), getEarTipsDesc(context))
    }

    fun getEarTipsTitle(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_EARTIPS_FEEL_NATURAL)
    }

    fun getEarTipsDesc(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_ELEVEN_SETS_OF_EARTIPS)
    }

    /**
     * Pairs getMagnetTitle with getMagneticDesc, whose text is itself built from two strings.
     */
    fun getMagnetTitleDesc(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(getMagnetTitle(context), getMagneticDesc(context))
    }

    fun getMagnetTitle(context: Context): String {
        return ContextUtils.getStringRes(
            context,
            CommonR.string.MINUENDO_MAGNETIC_LOCKING_SYSTEM
        )
    }

    /**
     * Joins two separate strings with one space, so each translation must end and start cleanly;
     * for example "A." and "B." become "A. B.".
     */
    fun getMagneticDesc(context: Context): String {
        return ContextUtils.getStringRes(
            context,
            CommonR.string.MINUENDO_NEVER_LOSE_EARPLUGS
        ) + " " + ContextUtils.getStringRes(context, CommonR.string.MINUENDO_EASY_LOCK)
    }

    /**
     * Only the heading is resolved; the description slot is filled with an empty string, as in
     * getComfortTitle and getWhatMusiciansTitle.
     */
    fun getInBoxTitle(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(
            ContextUtils.getStringRes(context, CommonR.string.MINUENDO_WHAT_IS_IN_THE_BOX),
            ""
        )
    }

    /**
     * Refers to res/raw, not res/drawable, unlike the other image getters.
     */
    fun getMinuendoDetailGif(): Int {
        return R.raw.minuendo_gif
    }

    fun getEarTipsProductImage(): Int {
        return R.drawable.img_minuendo_eartips
    }

    fun getMagneticProductImage(): Int {
        return R.drawable.img_magnetic
    }

    fun getEnvRenderImage(): Int {
        return R.drawable.minuendo_00003_no_shadow_final
    }

    /**
     * Eight entries, each a drawable id with its caption resolved now from context; list order is
     * the order MediumImagesSliderAdapter shows them, since it indexes this list by position.
     */
    fun getInboxGalleryModel(context: Context): List<InboxModel> {
        return listOf(
            InboxModel(
                R.drawable.img_scrollable_earplugs,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_EARPLUGS_IMAGE_CAPTION)
            ),
            InboxModel(
                R.drawable.img_scrollable_case,
                ContextUtils.getStringRes(
                    context,
                    CommonR.string.MINUENDO_CARRY_CASE_IMAGE_CAPTION
                )
            ),
            InboxModel(
                R.drawable.img_scrollable_leash,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_LEASH_IMAGE_CAPTION)
            ),
            InboxModel(
                R.drawable.img_scrollable_brush,
                ContextUtils.getStringRes(
                    context,
                    CommonR.string.MINUENDO_CLEANING_BRUSH_IMAGE_CAPTION
                )
            ),
            InboxModel(
                R.drawable.img_minuendo_foam,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_FOAM_IMAGE_CAPTION)
            ),
            InboxModel(
                R.drawable.img_scrollable_silicone,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_SILICONE_IMAGE_CAPTION)
            ),
            InboxModel(
                R.drawable.img_scrollable_double,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_FLANGE_IMAGE_CAPTION)
            ),
            InboxModel(
                R.drawable.img_scrollable_triple,
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_TRIPLE_FLANGE_IMAGE_CAPTION)
            ),
        )
    }

    /**
     * Calls context.getString directly instead of ContextUtils.getStringRes, unlike most getters
     * here; both read from the same commons string table.
     */
    fun getComfortTitle(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(
            context.getString(CommonR.string.MINUENDO_UNMATCHED_COMFORT),
            ""
        )
    }

    /**
     * A computed property with a getter, so each read returns the id anew rather than storing it.
     */
    val comfortImage get() = R.drawable.img_minuendo_detail_comfort

    /**
     * Heading only, paired with an empty description like getInBoxTitle.
     */
    fun getWhatMusiciansTitle(context: Context): TitleDescriptionModel {
        return TitleDescriptionModel(
            context.getString(CommonR.string.MINUENDO_WHAT_MUSICIANS_THINK),
            ""
        )
    }

    /**
     * Returns just the button label, not a model.
     */
    fun getShowAllReviews(context: Context): String {
        return ContextUtils.getStringRes(context, CommonR.string.MINUENDO_SHOW_ALL_REVIEWS_BUTTON)
    }

    /**
     * Seven reviews, each a star-rating drawable, a fixed display name and a text resolved from
     * context; the name literals are not localized, only the review text is. ReviewsAdapter binds
     * them by position in this order.
     */
    fun getReviewsModel(context: Context): List<ReviewsModel> {
        return listOf(
            ReviewsModel(
                R.drawable.ic_review_stars_four_half,
                "Marta",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_ELIZABETH)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Tobias",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_CHRIS)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Jonas",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_MAX)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Felix",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_OLIVER)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Lukas",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_RYAN)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_four,
                "Henrik",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_SAMUEL)
            ),
            ReviewsModel(
                R.drawable.ic_review_stars_full,
                "Paul",
                ContextUtils.getStringRes(context, CommonR.string.MINUENDO_REVIEW_ERIK)
            ),
        )
    }
}
