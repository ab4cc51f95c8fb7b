/*
 * Renders a list of single-choice rows as one rounded group, either eagerly in a Column or lazily
 * in a LazyColumn, and both variants hand each row to the same private row composable. A row is
 * selected when its item key equals the caller's selectedKey. A tap runs through a short
 * coroutine-driven feedback window that keeps the row highlighted and reports the new key only if
 * the row was not already selected. Corner radii depend on a row's position, so the group's outer
 * corners stay large while inner edges stay small. Default colours resolve theme attributes from
 * LocalContext, which the previews swap to show light and dark modes.
 */
package com.fendebex.commons.ui

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.util.ColorsUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Outer radius: used for the Column clip and for the outer corners of the first and last rows.
 */
private val RADIO_GROUP_CORNER_RADIUS = 16.dp
private val RADIO_ROW_INNER_CORNER_RADIUS = 4.dp
/**
 * Gap between rows, applied through Arrangement.spacedBy in both group variants.
 */
private val RADIO_GROUP_ROW_SPACING = 2.dp
private val RADIO_ROW_RADIO_TEXT_SPACING = 16.dp
/**
 * The highlight lasts at least 45 + 20 = 65 ms, plus however long the callback takes.
 */
private const val CLICK_FEEDBACK_BEFORE_ACTION_MS = 45L
private const val CLICK_FEEDBACK_AFTER_ACTION_MS = 20L
/**
 * Multiplied into text and radio colours when an item is disabled.
 */
private const val RADIO_ROW_DISABLED_ALPHA = 0.38f
private const val RADIO_ROW_SUBTITLE_MAX_LINES = 2

@Composable
fun <T : Any> FendebexRadioRowGroup(items: List<FendebexRadioRowItem<T>>, selectedKey: T?, onSelectedKeyChange: (T) -> Unit, modifier: Modifier = Modifier, rowHeight: Dp? = null, backgroundColor: Color = themeColor(R.attr.neutral200), pressedBackgroundColor: Color = themeColor(R.attr.neutral500), titleColor: Color = themeColor(R.attr.neutral900), disabledAlpha: Float = RADIO_ROW_DISABLED_ALPHA, radioSelectedColor: Color = themeColor(R.attr.defaultHighlightColor), radioUnselectedColor: Color = themeColor(R.attr.neutral800), subtitleColor: Color = themeColor(R.attr.neutral800), titleStyle: TextStyle = FendebexTwoLineRowDefaults.titleStyle, subtitleMaxLines: Int = RADIO_ROW_SUBTITLE_MAX_LINES) {
    // A null rowHeight falls back to the dimension resource; only rows without a subtitle use it,
    // because subtitle rows take a minimum height instead.
    val resolvedRowHeight = rowHeight ?: dimensionResource(R.dimen.fendebex_single_line_row_height)
    Column(
        modifier = modifier.clip(RoundedCornerShape(RADIO_GROUP_CORNER_RADIUS)),
        verticalArrangement = Arrangement.spacedBy(RADIO_GROUP_ROW_SPACING),
    ) {
        // Keying by item.key keeps each row's remembered interaction source and feedback flag with
        // its item when the list is reordered.
        items.forEachIndexed { index, item ->
            key(item.key) {
                // Since T is non-null, a null selectedKey matches no row, so nothing is shown
                // selected; rowIndex and rowCount only feed the corner shape.
                FendebexRadioRow(item = item, selected = item.key == selectedKey, rowCount = items.size, rowIndex = index, height = resolvedRowHeight, backgroundColor = backgroundColor, pressedBackgroundColor = pressedBackgroundColor, titleColor = titleColor, disabledAlpha = disabledAlpha, radioSelectedColor = radioSelectedColor, radioUnselectedColor = radioUnselectedColor, subtitleColor = subtitleColor, titleStyle = titleStyle, subtitleMaxLines = subtitleMaxLines, onSelectedKeyChange = onSelectedKeyChange)
            }
        }
    }
}

@Composable
fun <T : Any> FendebexLazyRadioRowGroup(items: List<FendebexRadioRowItem<T>>, selectedKey: T?, onSelectedKeyChange: (T) -> Unit, modifier: Modifier = Modifier, state: LazyListState = rememberLazyListState(), contentPadding: PaddingValues = PaddingValues(0.dp), rowHeight: Dp? = null, backgroundColor: Color = themeColor(R.attr.neutral200), pressedBackgroundColor: Color = themeColor(R.attr.neutral500), titleColor: Color = themeColor(R.attr.neutral900), disabledAlpha: Float = RADIO_ROW_DISABLED_ALPHA, radioSelectedColor: Color = themeColor(R.attr.defaultHighlightColor), radioUnselectedColor: Color = themeColor(R.attr.neutral800), subtitleColor: Color = themeColor(R.attr.neutral800), titleStyle: TextStyle = FendebexTwoLineRowDefaults.titleStyle, subtitleMaxLines: Int = RADIO_ROW_SUBTITLE_MAX_LINES) {
    // Same fallback as the eager group: it only applies to rows without a subtitle.
    val resolvedRowHeight = rowHeight ?: dimensionResource(R.dimen.fendebex_single_line_row_height)
    // This variant applies no clip of its own, so the rounded outline comes entirely from each
    // row's position-based shape.
    LazyColumn(modifier = modifier, state = state, contentPadding = contentPadding, verticalArrangement = Arrangement.spacedBy(RADIO_GROUP_ROW_SPACING)) {
        // LazyColumn rejects duplicate keys, so item keys must be unique here; the index picks the
        // row's corner shape.
        itemsIndexed(items, key = { _, item -> item.key }) { index, item ->
            FendebexRadioRow(item = item, selected = item.key == selectedKey, rowCount = items.size, rowIndex = index, height = resolvedRowHeight, backgroundColor = backgroundColor, pressedBackgroundColor = pressedBackgroundColor, titleColor = titleColor, disabledAlpha = disabledAlpha, radioSelectedColor = radioSelectedColor, radioUnselectedColor = radioUnselectedColor, subtitleColor = subtitleColor, titleStyle = titleStyle, subtitleMaxLines = subtitleMaxLines, onSelectedKeyChange = onSelectedKeyChange)
        }
    }
}

@Composable
private fun <T : Any> FendebexRadioRow(
    item: FendebexRadioRowItem<T>,
    selected: Boolean,
    rowCount: Int,
    rowIndex: Int,
    height: Dp,
    backgroundColor: Color,
    pressedBackgroundColor: Color,
    titleColor: Color,
    disabledAlpha: Float,
    radioSelectedColor: Color,
    radioUnselectedColor: Color,
    subtitleColor: Color,
    titleStyle: TextStyle,
    subtitleMaxLines: Int,
    onSelectedKeyChange: (T) -> Unit
) {
    // This source is shared with selectable below, so this row can observe its own press state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val itemEnabled = item.enabled
    // Re-tapping the selected row still shows the highlight but reports nothing. The helper reads
    // this lambda through rememberUpdatedState, so it sees the latest selected value.
    val clickFeedback = rememberRadioRowClickFeedback(enabled = itemEnabled) {
        if (!selected) {
            onSelectedKeyChange(item.key)
        }
    }
    // Highlight while a finger is down or during the feedback window; disabled rows always keep
    // the normal background.
    val rowBackground = if (item.enabled && (isPressed || clickFeedback.isActive)) {
        pressedBackgroundColor
    } else {
        backgroundColor
    }
    val resolvedTitleColor = if (item.enabled) titleColor else titleColor.copy(alpha = disabledAlpha)
    val resolvedSubtitleColor = if (item.enabled) subtitleColor else subtitleColor.copy(alpha = disabledAlpha)
    // A blank subtitle counts as none, which gives the fixed single-line height and no vertical
    // padding.
    val hasSubtitle = !item.subtitle.isNullOrBlank()
    // Subtitle rows may grow to fit wrapped text above a minimum, while single-line rows are
    // pinned to the given height.
    val rowSizeModifier = if (hasSubtitle) {
        Modifier.defaultMinSize(minHeight = FendebexTwoLineRowDefaults.minHeight)
    } else {
        Modifier.height(height)
    }

    // Modifier order matters here. The clip comes before the background so the fill is rounded,
    // and selectable sits inside the clip so its touch area matches it. Padding comes last so it
    // lies inside both the background and the click area. Indication is null because the pressed
    // colour replaces the ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(rowSizeModifier)
            .clip(radioRowShape(rowIndex = rowIndex, rowCount = rowCount))
            .background(rowBackground)
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = itemEnabled,
                role = Role.RadioButton,
                onClick = clickFeedback.onClick,
            )
            .padding(
                horizontal = FendebexTwoLineRowDefaults.horizontalPadding,
                vertical = if (hasSubtitle) FendebexTwoLineRowDefaults.verticalPadding else 0.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null onClick leaves taps to the row's selectable modifier, so only the row handles
        // clicks.
        RadioButton(
            selected = selected,
            onClick = null,
            enabled = itemEnabled,
            colors = RadioButtonDefaults.colors(
                selectedColor = radioSelectedColor,
                unselectedColor = radioUnselectedColor,
                disabledSelectedColor = radioSelectedColor.copy(alpha = disabledAlpha),
                disabledUnselectedColor = radioUnselectedColor.copy(alpha = disabledAlpha),
            ),
        )

        // Fixed gap between the radio control and the text column.
        Spacer(Modifier.width(RADIO_ROW_RADIO_TEXT_SPACING))

        // weight(1f) gives the text all width left after the radio and the spacer.
        FendebexTwoLineText(
            title = item.title,
            subtitle = item.subtitle,
            titleColor = resolvedTitleColor,
            subtitleColor = resolvedSubtitleColor,
            modifier = Modifier.weight(1f),
            subtitleMaxLines = subtitleMaxLines,
            titleStyle = titleStyle,
        )
    }
}

/**
 * Example for rowCount 4: index 0 gets 16 dp top and 4 dp bottom corners, index 3 the reverse, and
 * indices 1 and 2 get 4 dp all round. A count of 0 or 1 gives 16 dp everywhere.
 */
private fun radioRowShape(rowIndex: Int, rowCount: Int): RoundedCornerShape =
    when {
        rowCount <= 1 -> RoundedCornerShape(RADIO_GROUP_CORNER_RADIUS)
        rowIndex == 0 -> RoundedCornerShape(
            topStart = RADIO_GROUP_CORNER_RADIUS,
            topEnd = RADIO_GROUP_CORNER_RADIUS,
            bottomStart = RADIO_ROW_INNER_CORNER_RADIUS,
            bottomEnd = RADIO_ROW_INNER_CORNER_RADIUS,
        )
        rowIndex == rowCount - 1 -> RoundedCornerShape(
            topStart = RADIO_ROW_INNER_CORNER_RADIUS,
            topEnd = RADIO_ROW_INNER_CORNER_RADIUS,
            bottomStart = RADIO_GROUP_CORNER_RADIUS,
            bottomEnd = RADIO_GROUP_CORNER_RADIUS,
        )
        else -> RoundedCornerShape(RADIO_ROW_INNER_CORNER_RADIUS)
    }

@Composable
private fun rememberRadioRowClickFeedback(
    enabled: Boolean = true,
    onClick: () -> Unit,
): RadioRowClickFeedback {
    // Both values are wrapped in rememberUpdatedState because triggerClick is remembered once.
    // Without them it would keep the enabled flag and callback from the first composition.
    val currentEnabled = rememberUpdatedState(enabled)
    val currentOnClick = rememberUpdatedState(onClick)
    val coroutineScope = rememberCoroutineScope()
    // Compose state, so flipping it recomposes the row with the new background; it also guards
    // against re-entry.
    var isActive by remember { mutableStateOf(false) }

    // Keeps the row highlighted briefly around the click action; repeated clicks are ignored while active.
    val triggerClick = remember {
        {
            // Clicks that arrive while a window is running, or while the row is disabled, do
            // nothing.
            if (currentEnabled.value && !isActive) {
                coroutineScope.launch {
                    isActive = true

                    // The finally block clears the flag even if the coroutine is cancelled, for
                    // example when the row leaves composition, or if the callback throws.
                    try {
                        delay(CLICK_FEEDBACK_BEFORE_ACTION_MS)
                        currentOnClick.value.invoke()
                        delay(CLICK_FEEDBACK_AFTER_ACTION_MS)
                    } finally {
                        isActive = false
                    }
                }
                // Makes the branch evaluate to Unit instead of the launched Job.
                Unit
            }
        }
    }

    // A fresh holder is built on each composition carrying the current isActive, while onClick
    // keeps the same remembered lambda.
    return RadioRowClickFeedback(
        isActive = isActive,
        onClick = triggerClick,
    )
}

@Composable
private fun themeColor(attr: Int): Color {
    val context = LocalContext.current
    return Color(ColorsUtil.resolveColorInt(context, attr))
}

@Preview(name = "Light", showBackground = true)
@Composable
private fun FendebexRadioRowGroupLightPreview() {
    FendebexRadioRowGroupPreview(isLight = true)
}

@Preview(name = "Dark", showBackground = true)
@Composable
private fun FendebexRadioRowGroupDarkPreview() {
    FendebexRadioRowGroupPreview(isLight = false)
}

@Composable
private fun FendebexRadioRowGroupPreview(isLight: Boolean) {
    val baseContext = LocalContext.current
    val previewContext = remember(isLight, baseContext) {
        // Copies the configuration, clears the night-mode bits and sets the chosen mode; for
        // example isLight = false yields UI_MODE_NIGHT_YES.
        val configuration = android.content.res.Configuration(baseContext.resources.configuration).apply {
            uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                if (isLight) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        }
        // Wrapping in AppTheme lets the theme attributes resolve in the preview context.
        ContextThemeWrapper(baseContext.createConfigurationContext(configuration), R.style.AppTheme)
    }
    // Only the first item has a subtitle, so the preview shows both the two-line and fixed-height
    // layouts.
    val items = remember {
        listOf(
            FendebexRadioRowItem(
                key = "match",
                title = "Match system",
                subtitle = "English will be used if your system language isn't available.",
            ),
            FendebexRadioRowItem(
                key = "novice",
                title = "Novice",
            ),
            FendebexRadioRowItem(
                key = "advanced",
                title = "Advanced",
            ),
            FendebexRadioRowItem(
                key = "professional",
                title = "Professional",
            ),
        )
    }

    // The group's default colour arguments are evaluated inside this scope, so they resolve
    // against the preview context in the chosen mode.
    CompositionLocalProvider(LocalContext provides previewContext) {
        // Starts with the first item selected; the callback writes back, so taps in an interactive
        // preview move the selection.
        var selectedKey by remember { mutableStateOf(items.first().key) }

        Column(
            modifier = Modifier
                .background(themeColor(R.attr.neutral100))
                .padding(16.dp),
        ) {
            FendebexRadioRowGroup(
                items = items,
                selectedKey = selectedKey,
                onSelectedKeyChange = { selectedKey = it },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
