/*
 * Renders a settings screen with one card where the user can start a manual wearable sync or open
 * instrument management. WearableSyncScreen resolves the settings palette and a pinned scroll
 * behaviour. It hands plain colours and callbacks down through WearableSyncContent and
 * WearableSyncCard to the leaf composables. The isSyncing flag is read twice in the card: once to
 * pick the button label, and once in WearableSyncPrimaryButton to pick between a clickable teal
 * button and a non-clickable progress pill. The caller owns all sync state; these composables
 * remember only scroll positions.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralOutlinedButton
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding

/**
 * The icon values fit together exactly: a 32dp icon padded 2dp at the start and 4dp at the top
 * fills the 34 by 36dp frame (2 + 32 = 34, 4 + 32 = 36).
 */
private val WearableSyncCardCornerRadius = 16.dp
private val WearableSyncCardInnerPadding = 16.dp
private val WearableSyncIconFrameWidth = 34.dp
private val WearableSyncIconFrameHeight = 36.dp
private val WearableSyncIconStartPadding = 2.dp
private val WearableSyncIconTopPadding = 4.dp
private val WearableSyncIconSize = 32.dp
private val WearableSyncContentSpacing = 12.dp
private val WearableSyncDescriptionTopPadding = 4.dp
private val WearableSyncButtonTopPadding = 16.dp
private val WearableSyncButtonHeight = 40.dp
private val WearableSyncButtonHorizontalPadding = 24.dp
private val WearableSyncProgressSize = 16.dp
private val WearableSyncProgressStrokeWidth = 2.dp

/**
 * Stateless entry point. The caller supplies the description text and the sync flag, and receives
 * every user action through the three callbacks. Recomposing with a different isSyncing value
 * swaps both the primary button's look and its label.
 */
@Composable
fun WearableSyncScreen(
    syncDescription: String,
    isSyncing: Boolean,
    onBackClick: () -> Unit,
    onSyncClick: () -> Unit,
    onManageInstrumentsClick: () -> Unit,
) {
    val colors = fendebexSettingsScreenColors()
    // The pinned behaviour keeps the bar in place but still learns about scrolling, so it can
    // switch to its scrolled container colour. The same behaviour object goes both to the bar and
    // to the scaffold's nestedScroll modifier. Without that modifier, the content's scroll would
    // never reach the bar.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(rememberTopAppBarState())
    // Only the scrolled container colour is overridden, with the neutral300 theme attribute, so
    // the bar tints once content slides under it. All other bar colours stay as the settings
    // palette gives them.
    val topBarColors = colors.topAppBarColors()
        .copy(scrolledContainerColor = fendebexThemeAttrColor(R.attr.neutral300))

    // With zero content window insets, innerPadding carries only the top bar's space. The
    // navigation bar inset is added later as bottom padding in WearableSyncContent. In the content
    // modifier, background comes before padding(innerPadding), so the screen colour also fills the
    // area behind the bar.
    Scaffold(
        modifier = Modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.DEVICE_SETTING_SYNC_DATA),
                navigationType = FendebexTopAppBarNavigationType.Back,
                variant = FendebexTopAppBarVariant.Small,
                colors = topBarColors,
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                onNavigationClick = onBackClick,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(0.dp),
    ) { innerPadding ->
        WearableSyncContent(
            syncDescription = syncDescription,
            isSyncing = isSyncing,
            rowColor = colors.rowColor,
            textColor = colors.textColor,
            subtitleColor = colors.subtitleColor,
            primaryColor = colors.primaryColor,
            onSyncClick = onSyncClick,
            onManageInstrumentsClick = onManageInstrumentsClick,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(innerPadding),
        )
    }
}

/**
 * Wraps the single card in a vertically scrolling column, so a long description never gets cut off
 * on short screens such as the landscape preview.
 */
@Composable
private fun WearableSyncContent(
    syncDescription: String,
    isSyncing: Boolean,
    rowColor: androidx.compose.ui.graphics.Color,
    textColor: androidx.compose.ui.graphics.Color,
    subtitleColor: androidx.compose.ui.graphics.Color,
    primaryColor: androidx.compose.ui.graphics.Color,
    onSyncClick: () -> Unit,
    onManageInstrumentsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keep the card clear of the navigation bar plus the standard gap.
    val bottomPadding = with(LocalDensity.current) {
        // getBottom returns pixels, so it is read inside the density scope and converted to dp.
        // For example, a 48px inset at density 2.0 becomes 24dp, and the division gap is added on
        // top.
        val navigationBarsBottom = WindowInsets.navigationBars.getBottom(this).toDp()
        navigationBarsBottom + dimensionResource(R.dimen.division_gap)
    }

    // verticalScroll comes after the caller's modifier and before the horizontal and bottom
    // padding. This places both paddings inside the scrollable content: the bottom gap scrolls
    // into view at the end rather than staying as a fixed band over the card.
    Column(
        modifier = modifier
            .verticalScroll(rememberScrollState())
            .fendebexScreenHorizontalPadding()
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The card takes the full width left after the screen's horizontal padding.
        WearableSyncCard(
            syncDescription = syncDescription,
            isSyncing = isSyncing,
            rowColor = rowColor,
            textColor = textColor,
            subtitleColor = subtitleColor,
            primaryColor = primaryColor,
            onSyncClick = onSyncClick,
            onManageInstrumentsClick = onManageInstrumentsClick,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Draws the rounded card. clip comes before background so the fill follows the 16dp corners, and
 * padding comes last so the content sits 16dp inside the coloured area.
 */
@Composable
private fun WearableSyncCard(
    syncDescription: String,
    isSyncing: Boolean,
    rowColor: androidx.compose.ui.graphics.Color,
    textColor: androidx.compose.ui.graphics.Color,
    subtitleColor: androidx.compose.ui.graphics.Color,
    primaryColor: androidx.compose.ui.graphics.Color,
    onSyncClick: () -> Unit,
    onManageInstrumentsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(WearableSyncCardCornerRadius))
            .background(rowColor)
            .padding(WearableSyncCardInnerPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top alignment keeps the icon level with the title when the description wraps to several
        // lines.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            WearableSyncIcon(primaryColor = primaryColor)
            // Placed after the icon, fillMaxWidth takes only the width the icon leaves. The start
            // padding adds the 12dp gap between icon and text.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = WearableSyncContentSpacing),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.DEVICE_SETTING_SYNC_DATA),
                    color = textColor,
                    style = FendebexTypography.titleMedium,
                )
                // The description is shown as given, with no line limit. A long or multi-line text
                // makes the card taller, and the outer column then scrolls.
                Text(
                    text = syncDescription,
                    modifier = Modifier.padding(top = WearableSyncDescriptionTopPadding),
                    color = subtitleColor,
                    style = FendebexTypography.bodyMedium,
                )
            }
        }
        // The label is chosen here from isSyncing, while WearableSyncPrimaryButton reads the same
        // flag again to choose its look. Both decisions must use the same value for the label to
        // match the button shown.
        WearableSyncPrimaryButton(
            text = if (isSyncing) {
                stringResource(R.string.SYNCING_IN_PROGRESS_EXPLAINER)
            } else {
                stringResource(R.string.MANUAL_SYNC_BUTTON_TITLE)
            },
            isSyncing = isSyncing,
            primaryColor = primaryColor,
            onClick = onSyncClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WearableSyncButtonTopPadding),
        )
        // The manage button stays clickable while a sync is running. Its text and outline both use
        // textColor.
        GeneralOutlinedButton(
            text = stringResource(R.string.SYNC_DATA_MANAGE_INSTRUMENTS),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = WearableSyncButtonTopPadding),
            textColor = textColor,
            color = textColor,
            onClick = onManageInstrumentsClick,
        )
    }
}

/**
 * A fixed 34 by 36dp frame, so the text column starts at the same offset whatever the drawable's
 * own size.
 */
@Composable
private fun WearableSyncIcon(
    primaryColor: androidx.compose.ui.graphics.Color,
) {
    Box(
        modifier = Modifier
            .size(
                width = WearableSyncIconFrameWidth,
                height = WearableSyncIconFrameHeight,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // contentDescription is null, so accessibility services skip the image and the title
        // beside it carries the meaning. FillBounds stretches the drawable to 32 by 32dp
        // regardless of its aspect ratio, and the tint repaints it in primaryColor.
        Image(
            painter = painterResource(com.fendebex.pulse.R.drawable.ic_device_manual_sync),
            contentDescription = null,
            modifier = Modifier
                .padding(
                    start = WearableSyncIconStartPadding,
                    top = WearableSyncIconTopPadding,
                )
                .size(WearableSyncIconSize),
            contentScale = ContentScale.FillBounds,
            colorFilter = ColorFilter.tint(primaryColor),
        )
    }
}

/**
 * Chooses the button for the current sync state. In the syncing branch, onClick is passed to
 * nothing, so taps during a sync never reach onSyncClick.
 */
@Composable
private fun WearableSyncPrimaryButton(
    text: String,
    isSyncing: Boolean,
    primaryColor: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // When false, a standard teal button in primaryColor forwards taps to onClick.
    if (isSyncing) {
        SyncingTealButton(
            text = text,
            primaryColor = primaryColor,
            modifier = modifier,
        )
    } else {
        GeneralTealButton(
            text = text,
            modifier = modifier,
            backgroundColor = primaryColor,
            onClick = onClick,
        )
    }
}

/**
 * A look-alike of the teal button with no click handling. With a 40dp height, the CircleShape clip
 * rounds the ends into a pill with a 20dp radius.
 */
@Composable
private fun SyncingTealButton(
    text: String,
    primaryColor: androidx.compose.ui.graphics.Color,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(WearableSyncButtonHeight)
            .clip(CircleShape)
            .background(primaryColor)
            .padding(horizontal = WearableSyncButtonHorizontalPadding),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 16dp white spinner with a 2dp stroke, drawn left of the label.
        CircularProgressIndicator(
            modifier = Modifier.size(WearableSyncProgressSize),
            color = androidx.compose.ui.graphics.Color.White,
            strokeWidth = WearableSyncProgressStrokeWidth,
        )
        // Reuses the 12dp content spacing; inside a Row, only the spacer's width matters.
        Spacer(Modifier.size(WearableSyncContentSpacing))
        // maxLines = 1 with ellipsis keeps a long translated label inside the fixed 40dp height
        // instead of wrapping and clipping.
        Text(
            text = text,
            color = androidx.compose.ui.graphics.Color.White,
            style = FendebexTypography.bodyMediumSemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows the idle state in the default preview size.
 */
@Preview
@Composable
private fun WearableSyncPortraitPreview() {
    WearableSyncScreen(
        syncDescription = wearableSyncPreviewDescription(),
        isSyncing = false,
        onBackClick = {},
        onSyncClick = {},
        onManageInstrumentsClick = {},
    )
}

/**
 * Shows the syncing state, with the spinner pill and the in-progress label.
 */
@Preview
@Composable
private fun WearableSyncSyncingPreview() {
    WearableSyncScreen(
        syncDescription = wearableSyncPreviewDescription(),
        isSyncing = true,
        onBackClick = {},
        onSyncClick = {},
        onManageInstrumentsClick = {},
    )
}

/**
 * A 844 by 390dp frame previews the phone in landscape, where the card must scroll above the
 * bottom gap.
 */
@Preview(
    widthDp = 844,
    heightDp = 390,
)
@Composable
private fun WearableSyncLandscapePreview() {
    WearableSyncScreen(
        syncDescription = wearableSyncPreviewDescription(),
        isSyncing = false,
        onBackClick = {},
        onSyncClick = {},
        onManageInstrumentsClick = {},
    )
}

/**
 * Sample multi-line text for the previews. trimIndent removes the shared leading indentation, so
 * the blank lines and list items keep their shape in the card.
 */
private fun wearableSyncPreviewDescription(): String =
    """
    Your wearable and mobile device sync automatically at regular intervals. If you don't want to wait, you can sync manually.
    
    Sent to wearable:
    - Practice streaks
    - Instruments
    
    Received from wearable:
    - Practice sessions
    - Daily steps
    
    Last synced: Today, 9:41
    """.trimIndent()
