/*
 * Shows a modal prompt centered in a full-window Compose dialog, with an optional colored hero
 * area, an optional body of centered title, description and up to two pill-shaped actions, and a
 * hand-drawn shadow. FendebexCenteredPromptDialog decides which parts appear and whether to use
 * side-by-side landscape panes. It sets the window dim, handles scrim taps and the enter
 * animation, then passes everything to PromptSurface. PromptSurface arranges PromptHero and
 * PromptBody either in a Row or in one scrolling Column. drawPromptShadows paints into a gutter
 * around the card, so its rectangles must match the padding and pane split that PromptSurface
 * uses.
 */
package com.fendebex.commons.ui.dialogs

import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.RectF
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.util.ColorsUtil

private val PromptCornerRadius = 28.dp

/**
 * Cap on the visible card width in the single-column layout, excluding the shadow gutter on each
 * side.
 */
private val PromptMaximumCardWidth = 338.dp

/**
 * Empty band left around the card on every side so the drawn shadows have room to render outside
 * the card's bounds.
 */
private val PromptShadowGutter = 16.dp

/**
 * Wrapper cap including gutters on both sides: 338 + 16 * 2 = 370dp, so the card inside still tops
 * out at 338dp.
 */
private val PromptMaximumWrapperWidth = PromptMaximumCardWidth + (PromptShadowGutter * 2)

/**
 * Fixed hero height used only in the stacked layout; landscape heroes take the row's height
 * instead.
 */
private val PromptHeroHeight = 228.dp

private val PromptContentPadding = 24.dp

private val PromptCopySpacing = 16.dp

private val PromptActionsTopSpacing = 28.dp

private val PromptActionSpacing = 16.dp

/**
 * Together with the 50dp corner radius below, which exceeds half of this 40dp height, action rows
 * render as full pills.
 */
private val PromptActionHeight = 40.dp

private val PromptActionCornerRadius = 50.dp

private val PromptActionHorizontalPadding = 24.dp

/**
 * Used as the window dim amount, not as a drawn color, so the darkening comes from the dialog
 * window itself.
 */
private const val PromptScrimAlpha = 0.25f

/**
 * The large shadow is a wide, soft, slightly lowered layer that is grown by the spread value in
 * portrait.
 */
private val PromptLargeShadowBlur = 8.dp

private val PromptLargeShadowSpread = 3.dp

private val PromptLargeShadowOffsetY = 4.dp

private const val PromptLargeShadowAlpha = 0.15f

/**
 * The small shadow is a tight, darker layer drawn at the card's exact bounds.
 */
private val PromptSmallShadowBlur = 3.dp

private val PromptSmallShadowOffsetY = 1.dp

private const val PromptSmallShadowAlpha = 0.3f

/**
 * Gap between hero and body panes; drawPromptShadows subtracts the same value when it splits the
 * card width in two.
 */
private val PromptLandscapePaneSpacing = 24.dp

private val PromptLandscapeMaximumContentWidth = 700.dp

/**
 * Landscape wrapper cap: 700 + 16 * 2 = 732dp, leaving a 700dp content row.
 */
private val PromptLandscapeMaximumWrapperWidth =
    PromptLandscapeMaximumContentWidth + (PromptShadowGutter * 2)

private val PromptLandscapeCornerRadius = 16.dp

// Landscape left-pane hero: inset the vertical extent so the framed artwork is
// slightly shorter than the surface it sits on.
private val PromptLandscapeHeroVerticalInset = 8.dp

/**
 * Landscape shadows use half the portrait blur: 8dp becomes 4dp here and 3dp becomes 1.5dp below.
 */
private val PromptLandscapeLargeShadowBlur = PromptLargeShadowBlur / 2

private val PromptLandscapeSmallShadowBlur = PromptSmallShadowBlur / 2

/**
 * Font padding is turned off in every prompt text style so the spacer constants set the visible
 * gaps without extra space above and below the glyphs.
 */
private val PromptTitleTextStyle =
    FendebexTypography.highScoreValueBold.copy(
        fontSize = 22.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val PromptDescriptionTextStyle =
    FendebexTypography.titleLargeNormal.copy(
        fontSize = 16.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val PromptPrimaryActionTextStyle =
    FendebexTypography.bodyMediumSemiBold.copy(
        fontSize = 14.sp,
        platformStyle = PlatformTextStyle(includeFontPadding = false),
    )

private val PromptSecondaryActionTextStyle =
    FendebexTypography.bodyMedium.copy(fontSize = 14.sp, platformStyle = PlatformTextStyle(includeFontPadding = false))

/**
 * Centered prompt dialog with an optional hero and an optional body.
 *
 * The hero and body are stacked in a single column, or laid out side by side
 * in landscape when both are present. The body sits on a neutral 200 surface
 * with drop shadows drawn around the outside boundary. Actions are optional,
 * and the content scrolls vertically.
 */
@Composable
fun FendebexCenteredPromptDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    description: String? = null,
    primaryActionLabel: String? = null,
    onPrimaryAction: (() -> Unit)? = null,
    secondaryActionLabel: String? = null,
    onSecondaryAction: (() -> Unit)? = null,
    heroColor: Color = Color.Transparent,
    heroContent: (@Composable BoxScope.() -> Unit)? = null,
    dismissOnBackPress: Boolean = true,
    dismissOnClickOutside: Boolean = true,
    visible: Boolean = true,
) {
    val context = LocalContext.current
    // Theme colors are read through ColorsUtil.resolveColorInt with attribute ids and remembered
    // per context, so they are resolved again only when the context changes.
    val surfaceColor = remember(context) { Color(ColorsUtil.resolveColorInt(context, R.attr.neutral200)) }
    val textColor = remember(context) { Color(ColorsUtil.resolveColorInt(context, R.attr.neutral900)) }
    val accentColor = remember(context) {
        Color(ColorsUtil.resolveColorInt(context, R.attr.defaultHighlightColor))
    }
    // The body is shown when there is any copy or action to display.
    val shouldShowPrimaryAction = !primaryActionLabel.isNullOrBlank() && onPrimaryAction != null
    // An action counts only when it has both a non-blank label and a handler, so a label without a
    // callback hides that button.
    val shouldShowSecondaryAction = !secondaryActionLabel.isNullOrBlank() && onSecondaryAction != null
    val shouldShowBody = !title.isNullOrBlank() ||
        !description.isNullOrBlank() ||
        shouldShowPrimaryAction ||
        shouldShowSecondaryAction
    // Orientation comes from the current configuration, so rotating the device recomposes and can
    // switch between the two layouts.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Side-by-side panes need both halves; in landscape with only a hero or only a body, the
    // stacked Column is used and the narrower portrait width cap applies.
    val usesLandscapePanes = isLandscape && heroContent != null && shouldShowBody

    // usePlatformDefaultWidth = false lets the content fill the window so the scrim Box below
    // covers the whole screen and the prompt sets its own width caps.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Runs before the content is laid out so the window dim matches PromptScrimAlpha from the
        // first frame.
        ConfigurePromptWindowDim()

        // When visible is true the state starts hidden, and the LaunchedEffect below moves its
        // target to shown, which triggers the enter animation. Keying on visible builds a new
        // state whenever that flag changes.
        val promptVisibleState = remember(visible) {
            MutableTransitionState(initialState = !visible)
        }
        LaunchedEffect(visible) {
            promptVisibleState.targetState = true
        }

        // Full-window root that centers the prompt; its first child acts as the tappable scrim
        // beneath the animated prompt.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Scrim tap means dismiss only when outside dismissal is enabled.
            if (dismissOnClickOutside) {
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .pointerInput(onDismissRequest) {
                            // Keyed on onDismissRequest so the gesture detector restarts with the
                            // latest callback instead of keeping the first lambda it captured.
                            detectTapGestures(onTap = { onDismissRequest() })
                        },
                )
            }

            // Only an enter transition is given: a fade combined with a springy scale from 90% to
            // full size.
            AnimatedVisibility(
                visibleState = promptVisibleState,
                enter = fadeIn() + scaleIn(
                    initialScale = 0.9f,
                    animationSpec = spring(
                        dampingRatio = 0.78f,
                        stiffness = 420f,
                    ),
                ),
                label = "centered-prompt-enter",
            ) {
                // Modifier order matters here. The outer padding keeps the shadow off the screen
                // edges, widthIn caps the wrapper, drawPromptShadows measures the resulting size
                // including the gutter, and the inner padding insets the card by exactly that
                // gutter, which is where the shadow code places its card rectangle.
                Box(
                    modifier = modifier
                        .padding(horizontal = PromptShadowGutter)
                        .widthIn(
                            max = if (usesLandscapePanes) {
                                PromptLandscapeMaximumWrapperWidth
                            } else {
                                PromptMaximumWrapperWidth
                            },
                        )
                        .fillMaxWidth()
                        .drawPromptShadows(usesLandscapePanes = usesLandscapePanes)
                        .padding(PromptShadowGutter),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Taps on the prompt itself are consumed so they don't reach the scrim.
                    if (dismissOnClickOutside) {
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .pointerInput(Unit) {
                                    // An empty tap handler still takes part in gesture detection,
                                    // which is what keeps prompt taps from counting as scrim taps.
                                    detectTapGestures { }
                                },
                        )
                    }

                    PromptSurface(
                        usesLandscapePanes = usesLandscapePanes,
                        title = title,
                        description = description,
                        primaryActionLabel = primaryActionLabel,
                        onPrimaryAction = onPrimaryAction,
                        secondaryActionLabel = secondaryActionLabel,
                        onSecondaryAction = onSecondaryAction,
                        heroColor = heroColor,
                        heroContent = heroContent,
                        surfaceColor = surfaceColor,
                        textColor = textColor,
                        accentColor = accentColor,
                        shouldShowBody = shouldShowBody,
                    )
                }
            }
        }
    }
}

/**
 * Builds the card itself, without gutters or shadows, in one of two layouts. Landscape panes split
 * the width equally through weight(1f), and each pane clips to its own 16dp corners. Otherwise a
 * single Column is clipped to 28dp corners, and the hero and body scroll together.
 */
@Composable
private fun PromptSurface(
    usesLandscapePanes: Boolean,
    title: String?,
    description: String?,
    primaryActionLabel: String?,
    onPrimaryAction: (() -> Unit)?,
    secondaryActionLabel: String?,
    onSecondaryAction: (() -> Unit)?,
    heroColor: Color,
    heroContent: (@Composable BoxScope.() -> Unit)?,
    surfaceColor: Color,
    textColor: Color,
    accentColor: Color,
    shouldShowBody: Boolean,
) {
    // Callers only pass true when heroContent is non-null and the body is shown, so both panes
    // normally appear.
    if (usesLandscapePanes) {
        // Provide bounded height so the hero Box can use fillMaxHeight
        // against the row's resolved height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(PromptLandscapePaneSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (heroContent != null) {
                PromptHero(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(vertical = PromptLandscapeHeroVerticalInset),
                    height = null,
                    cornerRadius = PromptLandscapeCornerRadius,
                    color = heroColor,
                    heroContent = heroContent,
                )
            }

            if (shouldShowBody) {
                // Only the body pane scrolls in landscape; the hero pane stays fixed beside it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(PromptLandscapeCornerRadius))
                        .background(surfaceColor)
                        .verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.TopStart,
                ) {
                    PromptBody(
                        title = title,
                        description = description,
                        primaryActionLabel = primaryActionLabel,
                        onPrimaryAction = onPrimaryAction,
                        secondaryActionLabel = secondaryActionLabel,
                        onSecondaryAction = onSecondaryAction,
                        textColor = textColor,
                        accentColor = accentColor,
                    )
                }
            }
        }
    } else {
        // Clipping the whole Column also rounds the hero's top corners, which is why the stacked
        // hero gets no corner radius of its own.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(PromptCornerRadius))
                .background(surfaceColor)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (heroContent != null) {
                // Full width at the fixed 228dp height, sitting flush at the top of the card.
                PromptHero(
                    modifier = Modifier.fillMaxWidth(),
                    height = PromptHeroHeight,
                    cornerRadius = null,
                    color = heroColor,
                    heroContent = heroContent,
                )
            }

            if (shouldShowBody) {
                PromptBody(
                    title = title,
                    description = description,
                    primaryActionLabel = primaryActionLabel,
                    onPrimaryAction = onPrimaryAction,
                    secondaryActionLabel = secondaryActionLabel,
                    onSecondaryAction = onSecondaryAction,
                    textColor = textColor,
                    accentColor = accentColor,
                )
            }
        }
    }
}

/**
 * Paints a colored, optionally clipped box and runs the caller's hero content inside it with
 * top-start alignment. A null height leaves sizing to the incoming modifier, as with fillMaxHeight
 * in landscape, and a null corner radius skips clipping.
 */
@Composable
private fun PromptHero(
    modifier: Modifier,
    height: Dp?,
    cornerRadius: Dp?,
    color: Color,
    heroContent: @Composable BoxScope.() -> Unit,
) {
    Box(
        modifier = modifier
            .then(if (height != null) Modifier.height(height) else Modifier)
            .then(
                if (cornerRadius != null) Modifier.clip(RoundedCornerShape(cornerRadius))
                else Modifier,
            )
            .background(color),
        contentAlignment = Alignment.TopStart,
        content = heroContent,
    )
}

/**
 * Turns on the window's dim-behind flag and sets its amount to PromptScrimAlpha. It only acts when
 * the hosting view's parent is a DialogWindowProvider, so outside a dialog window it does nothing.
 */
@Composable
private fun ConfigurePromptWindowDim() {
    val view = LocalView.current
    // SideEffect runs after every successful composition, so the flag and dim amount are applied
    // again each time rather than once.
    SideEffect {
        val dialogWindowProvider = view.parent as? DialogWindowProvider
        dialogWindowProvider?.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(PromptScrimAlpha)
        }
    }
}

/**
 * Lays out the copy and actions in a centered column with 24dp padding. It repeats the visibility
 * checks made by the dialog, so each piece also decides for itself whether it appears. Spacers are
 * added only between sections that are both present, so missing pieces leave no stray gaps.
 */
@Composable
private fun PromptBody(
    title: String?,
    description: String?,
    primaryActionLabel: String?,
    onPrimaryAction: (() -> Unit)?,
    secondaryActionLabel: String?,
    onSecondaryAction: (() -> Unit)?,
    textColor: Color,
    accentColor: Color,
) {
    val includeTitle = !title.isNullOrBlank()
    val includeDescription = !description.isNullOrBlank()
    val includePrimaryAction = !primaryActionLabel.isNullOrBlank() && onPrimaryAction != null
    val includeSecondaryAction = !secondaryActionLabel.isNullOrBlank() && onSecondaryAction != null
    val hasCopySection = includeTitle || includeDescription
    val hasActionsSection = includePrimaryAction || includeSecondaryAction

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(PromptContentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (includeTitle) {
            Text(
                text = title.orEmpty(),
                color = textColor,
                textAlign = TextAlign.Center,
                style = PromptTitleTextStyle,
            )
        }

        // 16dp only when both title and description render; either one alone sits directly above
        // the next section.
        if (includeTitle && includeDescription) {
            Spacer(modifier = Modifier.height(PromptCopySpacing))
        }

        if (includeDescription) {
            Text(
                text = description.orEmpty(),
                color = textColor,
                textAlign = TextAlign.Center,
                style = PromptDescriptionTextStyle,
            )
        }

        // 28dp separates copy from actions, and is skipped when one of the two groups is empty.
        if (hasCopySection && hasActionsSection) {
            Spacer(modifier = Modifier.height(PromptActionsTopSpacing))
        }

        if (includePrimaryAction) {
            PromptActionButton(
                label = primaryActionLabel.orEmpty(),
                onClick = requireNotNull(onPrimaryAction),
                backgroundColor = accentColor,
                contentColor = Color.White,
                hasBorder = false,
                isPrimary = true,
            )
        }

        if (includePrimaryAction && includeSecondaryAction) {
            Spacer(modifier = Modifier.height(PromptActionSpacing))
        }

        if (includeSecondaryAction) {
            PromptActionButton(
                label = secondaryActionLabel.orEmpty(),
                onClick = requireNotNull(onSecondaryAction),
                backgroundColor = Color.Transparent,
                contentColor = textColor,
                hasBorder = true,
                isPrimary = false,
            )
        }
    }
}

/**
 * Renders one full-width pill that acts as a button, filled for the primary action and outlined in
 * the text color for the secondary one. Its label is centered on a single line and ellipsized when
 * too long.
 */
@Composable
private fun PromptActionButton(
    label: String,
    onClick: () -> Unit,
    backgroundColor: Color,
    contentColor: Color,
    hasBorder: Boolean,
    isPrimary: Boolean,
) {
    val shape = RoundedCornerShape(PromptActionCornerRadius)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(PromptActionHeight)
            .clip(shape)
            .background(backgroundColor)
            .then(
                if (hasBorder) {
                    Modifier.border(width = 1.dp, color = contentColor, shape = shape)
                } else {
                    Modifier
                },
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = ripple(bounded = true, color = contentColor.copy(alpha = 0.18f)),
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = PromptActionHorizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(),
            color = contentColor,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = if (isPrimary) {
                PromptPrimaryActionTextStyle
            } else {
                PromptSecondaryActionTextStyle
            },
        )
    }
}

/**
 * Draws the prompt's shadows behind the wrapper's content using the platform canvas and shadow
 * layers. The card rectangle is the wrapper bounds inset by the 16dp gutter, mirroring the inner
 * padding in the dialog. Landscape produces one rectangle per pane, and each rectangle gets a
 * large soft shadow and a small tight one.
 */
private fun Modifier.drawPromptShadows(
    usesLandscapePanes: Boolean,
): Modifier = drawBehind {
    val shadowGutterPx = PromptShadowGutter.toPx()
    // With no room left after removing both gutters there is no card area, so nothing is drawn.
    if (size.width <= shadowGutterPx * 2 || size.height <= shadowGutterPx * 2) {
        return@drawBehind
    }

    val cardRect = RectF(
        shadowGutterPx,
        shadowGutterPx,
        size.width - shadowGutterPx,
        size.height - shadowGutterPx,
    )
    val cornerRadiusPx = if (usesLandscapePanes) {
        PromptLandscapeCornerRadius.toPx()
    } else {
        PromptCornerRadius.toPx()
    }
    val shadowRects = if (usesLandscapePanes) {
        val paneSpacingPx = PromptLandscapePaneSpacing.toPx()
        // This mirrors the equal weights: with a 700dp card row, (700 - 24) / 2 = 338dp per pane.
        val paneWidthPx = (cardRect.width() - paneSpacingPx) / 2f
        // The inset is limited to half the card height so the hero rectangle's top never passes
        // its bottom on very short cards.
        val heroVerticalInsetPx = PromptLandscapeHeroVerticalInset.toPx()
            .coerceAtMost(cardRect.height() / 2f)
        listOf(
            // Left pane = inset hero, so the shadow traces the framed artwork.
            RectF(
                cardRect.left,
                cardRect.top + heroVerticalInsetPx,
                cardRect.left + paneWidthPx,
                cardRect.bottom - heroVerticalInsetPx,
            ),
            RectF(
                cardRect.right - paneWidthPx,
                cardRect.top,
                cardRect.right,
                cardRect.bottom,
            ),
        )
    } else {
        listOf(cardRect)
    }

    val nativeCanvas = drawContext.canvas.nativeCanvas
    shadowRects.forEach { shadowRect ->
        // Landscape panes draw the large shadow without spread.
        val largeShadowSpreadPx = if (usesLandscapePanes) 0f else PromptLargeShadowSpread.toPx()

        // In portrait the large shadow's rectangle grows by the 3dp spread on every side and its
        // corner radius grows to match, for example 28 + 3 = 31dp, so the rounded outline stays
        // concentric.
        nativeCanvas.drawRoundRect(
            RectF(
                shadowRect.left - largeShadowSpreadPx,
                shadowRect.top - largeShadowSpreadPx,
                shadowRect.right + largeShadowSpreadPx,
                shadowRect.bottom + largeShadowSpreadPx,
            ),
            cornerRadiusPx + largeShadowSpreadPx,
            cornerRadiusPx + largeShadowSpreadPx,
            transparentShadowPaint(
                blurRadius = if (usesLandscapePanes) {
                    PromptLandscapeLargeShadowBlur.toPx()
                } else {
                    PromptLargeShadowBlur.toPx()
                },
                offsetY = PromptLargeShadowOffsetY.toPx(),
                alpha = PromptLargeShadowAlpha,
            ),
        )
        // Drawn at the exact card or pane bounds and corner radius, with the smaller blur and a
        // 1dp downward offset.
        nativeCanvas.drawRoundRect(
            shadowRect,
            cornerRadiusPx,
            cornerRadiusPx,
            transparentShadowPaint(
                blurRadius = if (usesLandscapePanes) {
                    PromptLandscapeSmallShadowBlur.toPx()
                } else {
                    PromptSmallShadowBlur.toPx()
                },
                offsetY = PromptSmallShadowOffsetY.toPx(),
                alpha = PromptSmallShadowAlpha,
            ),
        )
    }
}

/**
 * Builds an anti-aliased paint whose fill is transparent, so drawRoundRect with it leaves only the
 * shadow layer visible. The shadow color is black at the given alpha, blurred by blurRadius and
 * moved down by offsetY, with no horizontal shift.
 */
private fun transparentShadowPaint(
    blurRadius: Float,
    offsetY: Float,
    alpha: Float,
): Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = android.graphics.Color.TRANSPARENT
        setShadowLayer(
            blurRadius,
            0f,
            offsetY,
            Color.Black.copy(alpha = alpha).toArgb(),
        )
    }
}

@Preview
@Composable
private fun FendebexCenteredPromptPortraitPreview() {
    CenteredPromptSurfacePreview(usesLandscapePanes = false)
}

@Preview
@Composable
private fun FendebexCenteredPromptLandscapePreview() {
    CenteredPromptSurfacePreview(usesLandscapePanes = true)
}

/**
 * Shows PromptSurface with fixed sample copy and colors, outside any Dialog and without
 * drawPromptShadows, so previews show the card layout only. The width is capped at the card or
 * content width, not the wrapper width, because only the gutter padding is applied here.
 */
@Composable
private fun CenteredPromptSurfacePreview(usesLandscapePanes: Boolean) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .padding(PromptShadowGutter)
                .widthIn(
                    max = if (usesLandscapePanes) {
                        PromptLandscapeMaximumContentWidth
                    } else {
                        PromptMaximumCardWidth
                    },
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            PromptSurface(
                usesLandscapePanes = usesLandscapePanes,
                title = "New level unlocked!",
                description = "Woohoo! You can set the Tempo app icon to your new practice level.",
                primaryActionLabel = "Change app icon",
                onPrimaryAction = {},
                secondaryActionLabel = "Done",
                onSecondaryAction = {},
                heroColor = Color(0xFF6C56E8),
                heroContent = {
                    Box(modifier = Modifier.fillMaxSize())
                },
                surfaceColor = Color(0xFF1E1E1E),
                textColor = Color.White,
                accentColor = Color(0xFF00B59C),
                shouldShowBody = true,
            )
        }
    }
}
