/*
 * Provides shared home-screen helpers: a font family, the mapping from section types to localized
 * card titles, colour lookup from theme attributes, and a width-based tablet check. toDisplayName
 * goes through titleResId, so every title mapping lives in one place. getThemeColor and isTablet
 * read composition locals, so they and responsiveValue must be called during composition.
 */
package com.fendebex.home.v4.utils

import android.util.TypedValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.ContextCompat
import com.fendebex.commons.R
import com.fendebex.home.v4.model.HomeSectionType

/**
 * Only the Normal, Bold and SemiBold weights are backed by a font file.
 */
val myCustomFontFamily = FontFamily(
    Font(com.fendebex.fonts.R.font.inter_regular, FontWeight.Normal),
    Font(com.fendebex.fonts.R.font.inter_bold, FontWeight.Bold),
    Font(com.fendebex.fonts.R.font.inter_semibold, FontWeight.SemiBold)
)

/**
 * Localized section title shown on the home screen cards.
 */
@Composable
fun HomeSectionType.toDisplayName(): String = stringResource(titleResId())

/**
 * The when is an expression with no else branch, so a new HomeSectionType value will not compile
 * until it is mapped here; NEWSLETTER uses the email reminder string.
 */
fun HomeSectionType.titleResId(): Int = when (this) {
    HomeSectionType.PROMOTIONS -> R.string.HOME_CARD_PROMOTIONS
    HomeSectionType.PRACTICE_CALENDAR -> R.string.HOME_CARD_PRACTICE_CALENDAR
    HomeSectionType.PRACTICE_LEVEL -> R.string.HOME_CARD_PRACTICE_LEVEL
    HomeSectionType.FEATURED_PRODUCTS -> R.string.HOME_CARD_FEATURED_PRODUCTS
    HomeSectionType.RECENT_PRACTICE -> R.string.HOME_CARD_RECENT_PRACTICE_SESSIONS
    HomeSectionType.TOTAL_PRACTICE_TIME -> R.string.HOME_CARD_TOTAL_PRACTICE_TIME
    HomeSectionType.HIGH_SCORES -> R.string.HOME_CARD_HIGH_SCORES
    HomeSectionType.MOST_PLAYED_SONGS -> R.string.HOME_CARD_MOST_PLAYED_SONGS
    HomeSectionType.TOTAL_PRACTICE_SESSIONS -> R.string.HOME_CARD_TOTAL_PRACTICE_SESSIONS
    HomeSectionType.NEWSLETTER -> R.string.HOME_CARD_EMAIL_REMINDER
    HomeSectionType.PRACTICE_REMINDER -> R.string.HOME_CARD_PRACTICE_REMINDERS
}

@Composable
fun getThemeColor(attr: Int): Color {
    val context = LocalContext.current
    val typedValue = TypedValue()
    // With resolveRefs set to true, a reference is followed, so a colour resource shows up as a
    // non-zero resourceId while an inline colour literal stays in data.
    context.theme.resolveAttribute(
        attr,
        typedValue,
        true
    )

    // A resource id is read through ContextCompat so the configuration-specific colour is used; a
    // literal ARGB value is wrapped directly; an unset attribute or a non-colour value gives
    // Color.Unspecified. The result is not remembered and is recomputed on every recomposition.
    return when {
        typedValue.resourceId != 0 -> Color(ContextCompat.getColor(context, typedValue.resourceId))
        typedValue.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT ->
            Color(typedValue.data)

        else -> Color.Unspecified
    }
}

@Composable
fun isTablet(): Boolean {
    val configuration = LocalConfiguration.current
    // The width is in dp and follows the current orientation, so 599 counts as phone and 600 as
    // tablet, and a wide phone in landscape can count as tablet.
    return configuration.screenWidthDp >= 600
}

@Composable
fun <T> responsiveValue(phone: T, tablet: T): T {
    // Both arguments are evaluated by the caller before the choice is made.
    return if (isTablet()) tablet else phone
}
