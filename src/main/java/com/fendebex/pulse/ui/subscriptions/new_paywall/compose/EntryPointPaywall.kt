package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import android.content.res.Configuration
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.PaywallSubscriptionManager
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.PaywallEntryPointMediaItem
import com.fendebex.pulse.ui.subscriptions.new_paywall.utils.HardcodedDeeplinkPaywallsHelper
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

@Composable
fun EntryPointPaywall(
    activity: Activity? = null,
    mediaItems: List<PaywallEntryPointMediaItem>,
    onClose: () -> Unit,
    onButtonClick: () -> Unit,
    sheetHeight: Dp = 402.dp,
    viewModel: PaywallViewModel,
    initialPageIndex: Int = 0,
    onPageChanged: (Int) -> Unit = {},
    onPurchaseComplete: (() -> Unit)? = null,
) {
    val isLandscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)
    // Saveable so the dialog stays open across a configuration change, such as rotating between
    // the two layouts below.
    var showSuccessDialog by rememberSaveable { mutableStateOf(false) }
    // With several items, an out-of-range start page is clamped. For example, 5 with 3 items gives
    // 2, and -1 gives 0. With zero or one item the page is always 0.
    val initialSelectedPageIndex =
        if (mediaItems.size > 1) {
            initialPageIndex.coerceIn(0, mediaItems.lastIndex)
        } else {
            0
        }
    // Coerced to at least 1, so the pager always has a page. An empty list still gets one page,
    // and initialSelectedPageIndex is 0 for it.
    val pageCount = mediaItems.size.coerceAtLeast(1)
    // Keyed only on pageCount, so a new initialPageIndex alone does not rebuild this state.
    val pagerState = remember(pageCount) {
        PagerState(
            currentPage = initialSelectedPageIndex,
            pageCount = { pageCount },
        )
    }
    SynchronizePagerPage(
        pagerState = pagerState,
        selectedPageIndex = initialSelectedPageIndex,
        onPageChanged = onPageChanged,
    )

    // A single item always shows the fixed unlock title. Otherwise the text resource comes from
    // the view model.
    val buttonText =
        if (mediaItems.size <= 1) {
            stringResource(R.string.UNLOCK_THIS_FEATURE_BUTTON_TITLE)
        } else {
            stringResource(viewModel.ctaButtonText.value)
        }
    // A single item only forwards the click; several items start the purchase here
    val onCtaClick: () -> Unit = {
        if (mediaItems.size <= 1) {
            onButtonClick()
        } else {
            (activity as? ComponentActivity)?.let { currentActivity ->
                viewModel.onPurchase(
                    activity = currentActivity,
                    onPurchased = {
                        if (onPurchaseComplete != null) onPurchaseComplete() else showSuccessDialog = true
                    },
                    onPurchaseError = {
                        HardcodedDeeplinkPaywallsHelper.showSecretDeal(currentActivity)
                    },
                )
            }
        }
    }

    // Landscape fills the screen with square corners and no shadow. Portrait is a top-rounded
    // sheet, clipped to that shape, with elevation.
    Surface(
        modifier = if (isLandscape) {
            Modifier
                .fillMaxSize()
        } else {
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .clip(shape)
        },
        shape = if (isLandscape) RectangleShape else shape,
        color = getThemeColor(R.attr.neutral200),
        shadowElevation = if (isLandscape) 0.dp else 6.dp,
        tonalElevation = 0.dp,
    ) {
        if (isLandscape) {
            LandscapeEntryPointPaywall(
                mediaItems = mediaItems,
                pagerState = pagerState,
                onClose = onClose,
                buttonText = buttonText,
                onCtaClick = onCtaClick,
            )
        } else {
            PortraitEntryPointPaywall(
                mediaItems = mediaItems,
                pagerState = pagerState,
                onClose = onClose,
                buttonText = buttonText,
                onCtaClick = onCtaClick,
                sheetHeight = sheetHeight,
            )
        }
        // Local copy of activity so it can be smart-cast to non-null inside the dismiss lambda.
        val currentActivity = activity
        // Shown only with an activity. Without one, no purchase is ever started from here.
        if (showSuccessDialog && currentActivity != null) {
            // Clears the view model's autoclose suppression first. The activity finishes only when
            // the Plus entitlement is present, otherwise the paywall stays open.
            val closeProgressiveSuccessDialog: () -> Unit = {
                viewModel.suppressEntitlementAutoclose = false
                showSuccessDialog = false
                if (PaywallSubscriptionManager.hasPlusEntitlement) {
                    currentActivity.finish()
                }
            }
            SubscriptionSuccessDialog(
                activity = currentActivity,
                hasNotesActive = true,
                onDismiss = closeProgressiveSuccessDialog,
            )
        }
    }
}

private const val FeatureVisiblePageIndicatorCount = 9

private val LandscapeFeatureCopyHeight = 91.dp

private val LandscapeFeaturePaneStartPadding = 24.dp

private val LandscapeFeaturePaneEndPadding = 82.dp

private val LandscapeMinimumFeaturePaneWidth = 320.dp

private val LandscapeFeatureSectionSpacing = 24.dp

private val LandscapeFeatureDescriptionHeight = 63.dp

private val PortraitFeatureTitleStyle =
    FendebexTypography.titleLarge.copy(
        lineHeight = 19.sp,
        letterSpacing = 0.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val PortraitFeatureDescriptionStyle =
    FendebexTypography.titleLargeNormal.copy(
        lineHeight = 19.sp,
        letterSpacing = 0.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val FeatureSheetGradientColors =
    listOf(
        Color(0xFF6F1EF2),
        Color(0xFFC28CFF),
    )

private val LandscapeFeatureTitleStyle =
    FendebexTypography.titleLarge.copy(
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val LandscapeFeatureDescriptionStyle =
    FendebexTypography.titleLargeNormal.copy(
        lineHeight = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val FeatureSheetButtonTextStyle =
    FendebexTypography.bodyMediumSemiBold.copy(
        lineHeight = 14.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )
