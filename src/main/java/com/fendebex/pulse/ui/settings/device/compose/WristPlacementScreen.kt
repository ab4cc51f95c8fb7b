/*
 * Shows a settings screen where the user picks which wrist the device is worn on, as a choice
 * between left and right. WristPlacementScreen builds the themed scaffold and top bar, then hands
 * the colors and callbacks to WristPlacementContent. That content stacks an info card above a
 * radio group whose rows come from wristPlacementOptions. The screen holds no selection state of
 * its own: it shows the placement it is given and passes each pick to onPlacementSelected, so the
 * caller must feed the new value back in for the selection to move.
 */
package com.fendebex.pulse.ui.settings.device.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexRadioRowGroup
import com.fendebex.commons.ui.FendebexRadioRowItem
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.devices.arch.enums.SbWristPlacement
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets

/**
 * Stateless entry point; the back arrow in the top bar calls onBackClick.
 */
@Composable
fun WristPlacementScreen(
    selectedPlacement: SbWristPlacement,
    onBackClick: () -> Unit,
    onPlacementSelected: (SbWristPlacement) -> Unit
) {
    val colors = fendebexSettingsScreenColors(primaryAttr = R.attr.defaultHighlightColor)
    val backgroundColor = colors.backgroundColor
    // Zero insets keep the Scaffold from adding system bar space to innerPadding, so innerPadding
    // covers only the top bar and the content adds its own bottom inset.
    val contentInsets = WindowInsets(0.dp)
    Scaffold(
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.DEVICE_SETTINGS_OPTION_WRIST_ORIENTATION),
                variant = FendebexTopAppBarVariant.Small,
                colors = colors.topAppBarColors(),
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick
            )
        },
        containerColor = backgroundColor,
        contentWindowInsets = contentInsets
    ) { innerPadding ->
        WristPlacementContent(
            selectedPlacement = selectedPlacement,
            rowColor = colors.rowColor,
            textColor = colors.textColor,
            descriptionColor = colors.subtitleColor,
            linkColor = colors.primaryColor,
            onPlacementSelected = onPlacementSelected,
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(colors.backgroundColor)
                    .padding(innerPadding)
        )
    }
}

@Composable
private fun WristPlacementContent(
    selectedPlacement: SbWristPlacement,
    rowColor: Color,
    textColor: Color,
    descriptionColor: Color,
    linkColor: Color,
    onPlacementSelected: (SbWristPlacement) -> Unit,
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val divisionGap = dimensionResource(id = R.dimen.division_gap)
    val horizontalPadding = dimensionResource(id = R.dimen.spacing_16dp)
    // getBottom returns pixels, so the density scope converts them to Dp before they are added to
    // other Dp values.
    val bottomInset = with(density) { settingsNavigationBarInsets().getBottom(this).toDp() }
    // Bottom space is the navigation bar height plus the accessory padding plus one division gap,
    // so the last row can scroll clear of the bar.
    val bottomPadding = bottomInset + settingsAccessoryContentPadding() + divisionGap
    val options = wristPlacementOptions()
    // Any value other than right, including any further enum constant, is shown as left, so the
    // selected key always matches one of the two rows.
    val selectedValue = when (selectedPlacement) {
        SbWristPlacement.right -> SbWristPlacement.right
        else -> SbWristPlacement.left
    }

    // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls with
    // it instead of shrinking the viewport.
    Column(
        modifier =
            modifier
                .verticalScroll(rememberScrollState())
                .fendebexHorizontalSafeAreaPadding()
                .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The card reuses the link color for its icon tint.
        GeneralInScreenPopup(
            iconRes = com.fendebex.pulse.R.drawable.ic_wrist_orientation,
            title = stringResource(R.string.DEVICE_SETTINGS_WRIST_ORIENTATION_INFO_TITLE),
            description = stringResource(R.string.CORE_TWO_WRIST_ORIENTATION_PAGE_DESCRIPTION),
            modifier = Modifier.padding(horizontal = horizontalPadding),
            backgroundColor = rowColor,
            titleColor = textColor,
            descriptionColor = descriptionColor,
            iconTint = linkColor
        )
        // The division gap used here is the same one added to the bottom padding.
        Spacer(modifier = Modifier.height(divisionGap))
        // A tap calls onPlacementSelected directly with the row's key, which is always left or
        // right.
        FendebexRadioRowGroup(
            items = options,
            selectedKey = selectedValue,
            onSelectedKeyChange = onPlacementSelected,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = horizontalPadding),
            backgroundColor = rowColor,
            radioSelectedColor = textColor
        )
    }
}

/**
 * Two rows, left then right, keyed by placement and titled with localized strings.
 */
@Composable
private fun wristPlacementOptions(): List<FendebexRadioRowItem<SbWristPlacement>> {
    val customLeftText = stringResource(R.string.ONBOARDING_WRIST_PLACEMENT_LEFT)
    val customRightText = stringResource(R.string.ONBOARDING_WRIST_PLACEMENT_RIGHT)

    // Keyed on both strings, so the list is rebuilt only when the localized text changes, not on
    // every recomposition.
    return remember(customLeftText, customRightText) {
        listOf(
            FendebexRadioRowItem(
                key = SbWristPlacement.left,
                title = customLeftText
            ),
            FendebexRadioRowItem(
                key = SbWristPlacement.right,
                title = customRightText
            )
        )
    }
}

/**
 * Portrait preview on a phone-sized device, with left selected.
 */
@Preview(
    name = "WristPlacement",
    showBackground = true,
    device = Devices.PIXEL_4
)
@Composable
private fun WristPlacementPortraitPreview() {
    WristPlacementScreen(
        selectedPlacement = SbWristPlacement.left,
        onBackClick = {},
        onPlacementSelected = {}
    )
}

/**
 * Landscape preview at 640 by 360 dp with right selected, to check scrolling and the horizontal
 * safe-area padding when height is short.
 */
@Preview(
    name = "WristPlacement-Landscape",
    showBackground = true,
    widthDp = 640,
    heightDp = 360
)
@Composable
private fun WristPlacementLandscapePreview() {
    WristPlacementScreen(
        selectedPlacement = SbWristPlacement.right,
        onBackClick = {},
        onPlacementSelected = {}
    )
}
