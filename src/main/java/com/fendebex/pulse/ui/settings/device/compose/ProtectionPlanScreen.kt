/*
 * Renders a protection plan screen in one of three modes, with a title, body text, an animated
 * visual and a set of actions pinned to the bottom. ProtectionPlanScreen sends ONBOARDING to one
 * wrapper and the other two modes to another; each wrapper chooses a title, app bar variant and
 * background colour and passes them to one shared scaffold. The scaffold works out how much bottom
 * padding the scrolling body needs from which actions the mode shows and from the navigation bar
 * inset. The content then picks a scrolling or a centred body based on the available height, and
 * lays the sticky actions over it. That padding sum must stay in step with the layout of
 * ProtectionPlanStickyActions, or the body will end up hidden behind the actions or leave a gap
 * above them.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.annotation.DrawableRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.ui.common.views.AlphaMovieHostView

/**
 * Asset name handed to AlphaMovieHostView.setMovieAsset when the runtime visual's view is created.
 */
private const val ProtectionPlanMovieAsset = "protection_plan_transparent.mp4"
/**
 * Square size of the visual in both body layouts, and of the preview image's container.
 */
private val ProtectionPlanVisualSize = 300.dp
/**
 * Height of the fade strip above the actions. The scroll padding sum adds it and then subtracts
 * it, so body content can scroll underneath the fade.
 */
private val ProtectionPlanStickyGradientHeight = 70.dp
/**
 * Extra space added above the navigation bar inset before it is compared with the minimum bottom
 * padding.
 */
private val ProtectionPlanButtonNavigationGap = 4.dp
private val ProtectionPlanActionGap = 16.dp
/**
 * Fixed height of the terms link's tap area; it is also counted in the scroll padding sum.
 */
private val ProtectionPlanTermsTouchHeight = 24.dp
/**
 * Height set on the not-now button. It is also the height the padding sum reserves for the
 * purchase button, whose own height is not set here.
 */
private val ProtectionPlanButtonHeight = 40.dp
/**
 * Content area heights below this switch the body to the scrolling layout.
 */
private val ProtectionPlanCompactHeightThreshold = 700.dp
/**
 * Fixed gap between the text and the visual, used only in the scrolling layout.
 */
private val ProtectionPlanScrollableVisualGap = 28.dp

/**
 * Public entry point that routes by mode. Only ONBOARDING uses deviceName and onNotNowClick; the
 * other modes never show a not-now button and use a fixed title.
 */
@Composable
fun ProtectionPlanScreen(
    deviceName: String,
    mode: ProtectionPlanScreenMode,
    onNavigationClick: () -> Unit,
    onPurchaseClick: () -> Unit = {},
    onNotNowClick: () -> Unit = {},
    onTermsClick: () -> Unit,
    onMovieReady: (AlphaMovieHostView) -> Unit = {},
) {
    when (mode) {
        ProtectionPlanScreenMode.ONBOARDING -> {
            ProtectionPlanOnboardingScreen(
                deviceName = deviceName,
                onNavigationClick = onNavigationClick,
                onPurchaseClick = onPurchaseClick,
                onNotNowClick = onNotNowClick,
                onTermsClick = onTermsClick,
                onMovieReady = onMovieReady,
            )
        }

        // Both non-onboarding modes share the settings layout. In ACTIVE mode the purchase button
        // is hidden, so onPurchaseClick is never triggered.
        ProtectionPlanScreenMode.SETTINGS_PURCHASE,
        ProtectionPlanScreenMode.ACTIVE,
        -> {
            ProtectionPlanSettingsScreen(
                mode = mode,
                onNavigationClick = onNavigationClick,
                onPurchaseClick = onPurchaseClick,
                onTermsClick = onTermsClick,
                onMovieReady = onMovieReady,
            )
        }
    }
}

/**
 * Onboarding variant: a medium app bar over a neutral100 background, with the device name inserted
 * into the title string.
 */
@Composable
fun ProtectionPlanOnboardingScreen(
    deviceName: String,
    onNavigationClick: () -> Unit,
    onPurchaseClick: () -> Unit = {},
    onNotNowClick: () -> Unit = {},
    onTermsClick: () -> Unit,
    onMovieReady: (AlphaMovieHostView) -> Unit = {},
) {
    ProtectionPlanScaffold(
        title = stringResource(R.string.PROTECTION_PLAN_TITLE, deviceName),
        mode = ProtectionPlanScreenMode.ONBOARDING,
        variant = FendebexTopAppBarVariant.Medium,
        colorAttr = R.attr.neutral100,
        onNavigationClick = onNavigationClick,
        onPurchaseClick = onPurchaseClick,
        onNotNowClick = onNotNowClick,
        onTermsClick = onTermsClick,
        onMovieReady = onMovieReady,
    )
}

/**
 * Settings variant: a small app bar over a neutral200 background and a fixed title. It passes an
 * empty not-now handler, since that button is only drawn in ONBOARDING mode.
 */
@Composable
fun ProtectionPlanSettingsScreen(
    mode: ProtectionPlanScreenMode,
    onNavigationClick: () -> Unit,
    onPurchaseClick: () -> Unit = {},
    onTermsClick: () -> Unit,
    onMovieReady: (AlphaMovieHostView) -> Unit = {},
) {
    ProtectionPlanScaffold(
        title = stringResource(R.string.CORE_SETTINGS_PROTECTION_PLAN),
        mode = mode,
        variant = FendebexTopAppBarVariant.Small,
        colorAttr = R.attr.neutral200,
        onNavigationClick = onNavigationClick,
        onPurchaseClick = onPurchaseClick,
        onNotNowClick = {},
        onTermsClick = onTermsClick,
        onMovieReady = onMovieReady,
    )
}

/**
 * Builds the app bar and background, works out the bottom paddings, and passes everything to
 * ProtectionPlanContent.
 */
@Composable
private fun ProtectionPlanScaffold(
    title: String,
    mode: ProtectionPlanScreenMode,
    variant: FendebexTopAppBarVariant,
    colorAttr: Int,
    onNavigationClick: () -> Unit,
    onPurchaseClick: () -> Unit,
    onNotNowClick: () -> Unit,
    onTermsClick: () -> Unit,
    onMovieReady: (AlphaMovieHostView) -> Unit,
) {
    val colors = fendebexSettingsScreenColors(
        backgroundAttr = colorAttr,
        primaryAttr = R.attr.defaultHighlightColor,
    )
    val density = LocalDensity.current
    val divisionGap = dimensionResource(R.dimen.division_gap)
    // Converts the navigation bar's bottom inset from pixels to dp so it can be added to the other
    // Dp values.
    val navigationBarBottomInset = density.run {
        WindowInsets.navigationBars.getBottom(this).toDp()
    }
    // Bottom padding under the actions is never less than spacing_24dp. With a 48dp inset it
    // becomes 52dp whenever that is larger; with no inset it falls back to spacing_24dp.
    val navigationBarPadding = maxOf(
        dimensionResource(R.dimen.spacing_24dp),
        navigationBarBottomInset + ProtectionPlanButtonNavigationGap,
    )
    val showPurchaseButton = mode.shouldShowPurchaseButton()
    val showNotNowButton = mode.shouldShowNotNowButton()
    // Mirrors the heights stacked in ProtectionPlanStickyActions. ONBOARDING gives
    // 40+70+(16+40)+16+24+nav−70 = 136dp+nav. SETTINGS_PURCHASE gives 40+70+0+16+24+nav−70 =
    // 80dp+nav. ACTIVE gives 0+70+0+0+24+nav−70 = 24dp+nav.
    val scrollBottomPadding = (
        if (showPurchaseButton) {
            ProtectionPlanButtonHeight
        } else {
            0.dp
        }
        ) +
        ProtectionPlanStickyGradientHeight +
        (
            if (showNotNowButton) {
                ProtectionPlanActionGap + ProtectionPlanButtonHeight
            } else {
                0.dp
            }
            ) +
        (
            if (showPurchaseButton || showNotNowButton) {
                ProtectionPlanActionGap
            } else {
                0.dp
            }
            ) +
        ProtectionPlanTermsTouchHeight +
        navigationBarPadding -
        ProtectionPlanStickyGradientHeight
    // The pinned behaviour keeps the bar in place. Wiring its nestedScrollConnection into the
    // Scaffold lets body scrolling switch the bar to its scrolled colour.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Only the colour used once content has scrolled under the bar is overridden, here with
    // neutral300.
    val onboardingTopBarColors = colors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300),
    )
    // The content window insets are all zero, so scaffoldPadding carries only the top bar's
    // height. The navigation bar inset is applied by hand through navigationBarPadding instead,
    // which would otherwise be counted twice.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = title,
                variant = variant,
                colors = onboardingTopBarColors,
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Close,
                onNavigationClick = onNavigationClick,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(left = 0.dp),
    ) { scaffoldPadding ->
        ProtectionPlanContent(
            mode = mode,
            textColor = colors.textColor,
            primaryColor = colors.primaryColor,
            backgroundColor = colors.backgroundColor,
            bottomPadding = scrollBottomPadding,
            actionsBottomPadding = navigationBarPadding,
            scrollGap = divisionGap,
            onPurchaseClick = onPurchaseClick,
            onNotNowClick = onNotNowClick,
            onTermsClick = onTermsClick,
            onMovieReady = onMovieReady,
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding),
        )
    }
}

/**
 * BoxWithConstraints exposes maxHeight to choose the body layout. Because the actions are declared
 * after the body in the same Box, they draw on top of it.
 */
@Composable
private fun ProtectionPlanContent(
    mode: ProtectionPlanScreenMode,
    textColor: Color,
    primaryColor: Color,
    backgroundColor: Color,
    bottomPadding: Dp,
    actionsBottomPadding: Dp,
    scrollGap: Dp,
    onPurchaseClick: () -> Unit,
    onNotNowClick: () -> Unit,
    onTermsClick: () -> Unit,
    onMovieReady: (AlphaMovieHostView) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier.background(backgroundColor)) {
        // For example, a 640dp tall content area scrolls, while an 800dp one uses the centred
        // layout.
        val shouldScroll = maxHeight < ProtectionPlanCompactHeightThreshold

        if (shouldScroll) {
            // The scrolling layout adds division_gap on top of the shared padding, so its last
            // content clears the actions with some space to spare.
            ProtectionPlanScrollableBody(
                textColor = textColor,
                bottomPadding = bottomPadding,
                extraGap = scrollGap,
                onMovieReady = onMovieReady,
            )
        } else {
            ProtectionPlanCenteredBody(
                textColor = textColor,
                bottomPadding = bottomPadding,
                onMovieReady = onMovieReady,
            )
        }

        // Aligned to the bottom and drawn over the body. This is why both bodies reserve
        // bottomPadding.
        ProtectionPlanStickyActions(
            mode = mode,
            backgroundColor = backgroundColor,
            primaryColor = primaryColor,
            textColor = textColor,
            bottomPadding = actionsBottomPadding,
            onPurchaseClick = onPurchaseClick,
            onNotNowClick = onNotNowClick,
            onTermsClick = onTermsClick,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

/**
 * The text sits at the top, and weight(1f) gives the Box all remaining height, so the visual is
 * centred between the text and the area reserved for the actions.
 */
@Composable
private fun ProtectionPlanCenteredBody(
    textColor: Color,
    bottomPadding: Dp,
    onMovieReady: (AlphaMovieHostView) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .fendebexHorizontalSafeAreaPadding()
            .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))
            .padding(bottom = bottomPadding),
    ) {
        ProtectionPlanTextBlock(textColor = textColor)

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            ProtectionPlanVisual(
                modifier = Modifier.size(ProtectionPlanVisualSize),
                onMovieReady = onMovieReady,
            )
        }
    }
}

/**
 * verticalScroll comes before the padding modifiers, so the padding belongs to the scrolled
 * content. This lets the visual scroll clear of the actions overlay instead of ending hidden
 * behind it.
 */
@Composable
private fun ProtectionPlanScrollableBody(
    textColor: Color,
    bottomPadding: Dp,
    extraGap: Dp,
    onMovieReady: (AlphaMovieHostView) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .fendebexHorizontalSafeAreaPadding()
            .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))
            .padding(bottom = bottomPadding + extraGap),
    ) {
        ProtectionPlanTextBlock(textColor = textColor)
        Spacer(modifier = Modifier.height(ProtectionPlanScrollableVisualGap))
        ProtectionPlanVisual(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .size(ProtectionPlanVisualSize),
            onMovieReady = onMovieReady,
        )
    }
}

/**
 * Full-width body text in the caller's text colour.
 */
@Composable
private fun ProtectionPlanTextBlock(textColor: Color) {
    Text(
        text = protectionPlanBodyText(),
        modifier = Modifier.fillMaxWidth(),
        color = textColor,
        style = FendebexTypography.titleLargeNormal,
    )
}

/**
 * Joins the coverage and length strings with a blank line between them.
 */
@Composable
private fun protectionPlanBodyText(): String = stringResource(R.string.PROTECTION_PLAN_COVERAGE_DESCRIPTION) +
    "\n\n" +
    stringResource(R.string.PROTECTION_PLAN_LENGTH_DESCRIPTION)

/**
 * LocalInspectionMode is true inside tooling previews, which then get the static image.
 */
@Composable
private fun ProtectionPlanVisual(
    onMovieReady: (AlphaMovieHostView) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Previews cannot host the video view, so a static image stands in.
    if (LocalInspectionMode.current) {
        ProtectionPlanPreviewVisual(modifier = modifier)
    } else {
        ProtectionPlanRuntimeVisual(
            modifier = modifier,
            onMovieReady = onMovieReady,
        )
    }
}

/**
 * The factory runs only when the view is created. With no update block, recomposition neither
 * resets the asset nor calls onMovieReady again. The asset is set before the view is handed to the
 * caller.
 */
@Composable
private fun ProtectionPlanRuntimeVisual(
    onMovieReady: (AlphaMovieHostView) -> Unit,
    modifier: Modifier = Modifier,
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            AlphaMovieHostView(context).apply {
                setMovieAsset(ProtectionPlanMovieAsset)
                onMovieReady(this)
            }
        },
    )
}

/**
 * Shows a 160dp image centred in a box sized by the caller's modifier, so it takes the same space
 * as the video. contentDescription is null, so accessibility services skip it.
 */
@Composable
private fun ProtectionPlanPreviewVisual(
    modifier: Modifier = Modifier,
    @DrawableRes
    imageRes: Int = com.fendebex.pulse.R.drawable.ic_shield_protection_plan,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            modifier = Modifier.size(160.dp),
        )
    }
}

/**
 * A transparent-to-background gradient strip sits above an opaque column, so body content fades
 * out as it reaches the buttons. The visible buttons follow from the mode through the same
 * predicates the scaffold's padding sum uses.
 */
@Composable
private fun ProtectionPlanStickyActions(
    mode: ProtectionPlanScreenMode,
    backgroundColor: Color,
    primaryColor: Color,
    textColor: Color,
    bottomPadding: Dp,
    onPurchaseClick: () -> Unit,
    onNotNowClick: () -> Unit,
    onTermsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val showPurchaseButton = mode.shouldShowPurchaseButton()
    val showNotNowButton = mode.shouldShowNotNowButton()

    Column(
        modifier = modifier
            .fillMaxWidth()
            .fendebexHorizontalSafeAreaPadding(),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(ProtectionPlanStickyGradientHeight)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            backgroundColor.copy(alpha = 0f),
                            backgroundColor,
                        ),
                    ),
                ),
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(backgroundColor)
                .padding(horizontal = dimensionResource(R.dimen.spacing_16dp))
                .padding(bottom = bottomPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (showPurchaseButton) {
                // Shown in ONBOARDING and SETTINGS_PURCHASE. Its height comes from
                // GeneralTealButton itself, not from ProtectionPlanButtonHeight.
                GeneralTealButton(
                    text = stringResource(R.string.PURCHASE_ACTION_BUTTON_TITLE),
                    onClick = onPurchaseClick,
                    modifier = Modifier.fillMaxWidth(),
                    backgroundColor = primaryColor,
                )
            }
            if (showNotNowButton) {
                // The gap comes before the not-now button, so no gap is added when it is hidden.
                Spacer(modifier = Modifier.height(ProtectionPlanActionGap))
                ProtectionPlanNotNowButton(
                    textColor = textColor,
                    onNotNowClick = onNotNowClick,
                )
            }
            // A single trailing gap before the terms link whenever at least one button is shown.
            // ACTIVE mode places the link directly under the gradient.
            if (showPurchaseButton || showNotNowButton) {
                Spacer(modifier = Modifier.height(ProtectionPlanActionGap))
            }
            // The whole full-width row of fixed height is clickable, not just the text, which
            // gives the link a larger tap target.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ProtectionPlanTermsTouchHeight)
                    .clickable(onClick = onTermsClick),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.PROTECTION_PLAN_TERMS_BUTTON_TITLE),
                    color = primaryColor,
                    style = FendebexTypography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * An outlined pill with a transparent fill and a 1dp border in the text colour. The label is
 * limited to one unwrapped line so the button keeps its fixed height.
 */
@Composable
private fun ProtectionPlanNotNowButton(
    textColor: Color,
    onNotNowClick: () -> Unit,
) {
    val colors = ButtonDefaults.outlinedButtonColors(
        containerColor = Color.Transparent,
        contentColor = textColor,
    )
    val shape = CircleShape

    OutlinedButton(
        onClick = onNotNowClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(ProtectionPlanButtonHeight),
        shape = shape,
        colors = colors,
        border = BorderStroke(1.dp, textColor),
    ) {
        Text(
            text = stringResource(R.string.PROTECTION_PLAN_NOT_NOW_BUTTON_TITLE),
            style = FendebexTypography.titleMediumBold,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * True for ONBOARDING and SETTINGS_PURCHASE.
 */
private fun ProtectionPlanScreenMode.shouldShowPurchaseButton(): Boolean {
    return this != ProtectionPlanScreenMode.ACTIVE
}

/**
 * True only for ONBOARDING.
 */
private fun ProtectionPlanScreenMode.shouldShowNotNowButton(): Boolean {
    return this == ProtectionPlanScreenMode.ONBOARDING
}

/**
 * Previews of the settings purchase mode. They run through ProtectionPlanVisual, so the static
 * image appears in place of the video.
 */
@Preview
@Composable
private fun ProtectionPlanPortraitPreview() {
    ProtectionPlanScreen(
        deviceName = "Core",
        mode = ProtectionPlanScreenMode.SETTINGS_PURCHASE,
        onNavigationClick = {},
        onPurchaseClick = {},
        onNotNowClick = {},
        onTermsClick = {},
    )
}

@Preview
@Composable
private fun ProtectionPlanLandscapePreview() {
    ProtectionPlanScreen(
        deviceName = "Core",
        mode = ProtectionPlanScreenMode.SETTINGS_PURCHASE,
        onNavigationClick = {},
        onPurchaseClick = {},
        onNotNowClick = {},
        onTermsClick = {},
    )
}

@Preview
@Composable
private fun ProtectionPlanOnboardingPreview() {
    ProtectionPlanScreen(
        deviceName = "Core",
        mode = ProtectionPlanScreenMode.ONBOARDING,
        onNavigationClick = {},
        onPurchaseClick = {},
        onNotNowClick = {},
        onTermsClick = {},
    )
}

/**
 * Leaves out the purchase and not-now handlers and relies on the defaults, since ACTIVE shows
 * neither button.
 */
@Preview
@Composable
private fun ProtectionPlanActivePreview() {
    ProtectionPlanScreen(
        deviceName = "Core",
        mode = ProtectionPlanScreenMode.ACTIVE,
        onNavigationClick = {},
        onTermsClick = {},
    )
}
