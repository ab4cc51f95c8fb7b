/*
 * Renders the read-only details screen for one instrument. The screen is a top app bar with either
 * an overflow menu or a select action, a scrolling column of image, title, practice stats,
 * optional detail fields and chart colour, and a loading spinner drawn over all of it. The caller
 * supplies an InstrumentDetailsUiModel, usually built with toInstrumentDetailsUiModel from an
 * InstrumentForUser. It also supplies the stats and the flags that choose the bar actions. The
 * instrument image loads through produceState, which wraps the Parse background fetch; the
 * placeholder drawable shows until a decoded bitmap arrives.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ContextThemeWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.parse.GetDataCallback
import com.parse.ParseFile
import com.fendebex.commons.R
import com.fendebex.commons.ui.AnchoredAction
import com.fendebex.commons.ui.AnchoredActionPopup
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.home.v4.compose.row.ScoreItem
import com.fendebex.home.v4.model.scores.HighScoreModel
import com.fendebex.home.v4.utils.LocalHomeColors
import com.fendebex.home.v4.utils.rememberHomeColors
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.parse_model.InstrumentForUser
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding
import com.fendebex.pulse.ui.settings.navigation.settingsNavigationBarInsets
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Layout sizes shared by the private composables below; the top padding of zero lets the image
 * start directly under the app bar.
 */
private val INSTRUMENT_DETAILS_IMAGE_TOP_PADDING = 0.dp
private val INSTRUMENT_DETAILS_IMAGE_MAX_SIZE = 246.dp
private val INSTRUMENT_DETAILS_IMAGE_RADIUS = 28.dp
private val INSTRUMENT_DETAILS_STATS_ROW_GAP = 8.dp
private val INSTRUMENT_DETAILS_LIST_ROW_GAP = 2.dp
private val INSTRUMENT_DETAILS_LIST_RADIUS = 16.dp
private val INSTRUMENT_DETAILS_CHART_SWATCH_SIZE = 30.dp
private val INSTRUMENT_DETAILS_BOTTOM_PADDING = 48.dp

@Composable
fun InstrumentDetailsScreen(
    model: InstrumentDetailsUiModel?,
    stats: InstrumentDetailsStats,
    isLoading: Boolean,
    showOverflowMenu: Boolean,
    showSelectAction: Boolean,
    onBackClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onSelectClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colours are resolved from theme attributes on each composition, so the screen follows the
    // theme of the current context, which is what the previews swap.
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val navigationColor = getThemeColor(R.attr.neutral900)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)
    val progressColor = getThemeColor(R.attr.defaultHighlightColor)
    val topBarColors = FendebexTopAppBarColors(
        containerColor = backgroundColor,
        scrolledContainerColor = backgroundColor,
        titleColor = highlightColor,
        navigationIconColor = navigationColor,
        actionColor = highlightColor,
        iconContainerColor = Color.Transparent,
        shadowColor = Color.Transparent,
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The bar actions are mutually exclusive. showOverflowMenu wins when both flags are
            // true, and the bar has no action when both are false.
            FendebexTopAppBar(
                title = stringResource(R.string.VIEW_INSTRUMENT),
                variant = FendebexTopAppBarVariant.Small,
                colors = topBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
                actions = {
                    if (showOverflowMenu) {
                        InstrumentDetailsOverflowMenu(
                            onEditClick = onEditClick,
                            onDeleteClick = onDeleteClick,
                        )
                    } else if (showSelectAction) {
                        InstrumentDetailsSelectAction(onSelectClick = onSelectClick)
                    }
                },
            )

            // A null model leaves only the top bar (and the spinner, if loading). This lets the
            // screen appear before the instrument has been mapped.
            model?.let {
                // weight(1f) gives the LazyColumn the height left below the top bar, so the list
                // scrolls instead of pushing the bar off screen.
                InstrumentDetailsContent(
                    model = it,
                    stats = stats,
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Declared after the Column inside the same Box, so the spinner is drawn on top of the
        // content rather than replacing it.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = progressColor)
            }
        }
    }
}

@Composable
private fun InstrumentDetailsSelectAction(onSelectClick: () -> Unit) {
    IconButton(
        onClick = onSelectClick,
        content = {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
            )
        },
    )
}

/**
 * Builds the scrollable body; each section is its own lazy item, and every section after the image
 * is offset by the shared division gap.
 */
@Composable
private fun InstrumentDetailsContent(
    model: InstrumentDetailsUiModel,
    stats: InstrumentDetailsStats,
    modifier: Modifier = Modifier,
) {
    val sectionGap = dimensionResource(R.dimen.division_gap)

    // The horizontal padding and the navigation-bar insets are applied to the list itself. The
    // bottom content padding adds 48dp to the settings accessory padding, so the last row can
    // scroll clear of bottom chrome.
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .fendebexScreenHorizontalPadding()
            .windowInsetsPadding(settingsNavigationBarInsets()),
        contentPadding = PaddingValues(
            top = INSTRUMENT_DETAILS_IMAGE_TOP_PADDING,
            bottom = INSTRUMENT_DETAILS_BOTTOM_PADDING + settingsAccessoryContentPadding(),
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        item {
            InstrumentDetailsImage(file = model.imageFile)
        }

        item {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = sectionGap),
                text = model.title,
                style = FendebexTypography.titleLarge,
                color = getThemeColor(R.attr.neutral900),
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }

        item {
            InstrumentDetailsStatsRows(
                stats = stats,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = sectionGap),
            )
        }

        // The group is skipped when there are no rows. Models from toInstrumentDetailsUiModel
        // always carry three rows, so the group only disappears for models built some other way.
        if (model.detailRows.isNotEmpty()) {
            item {
                InstrumentDetailsValueGroup(
                    rows = model.detailRows,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = sectionGap),
                )
            }
        }

        item {
            InstrumentDetailsChartColorRow(
                colorIndex = model.chartColorIndex,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = sectionGap),
            )
        }
    }
}

/**
 * Keeps the popup's visibility as local state; the edit and delete actions are built once per
 * composition with remember, since their drawables and strings never change.
 */
@Composable
private fun InstrumentDetailsOverflowMenu(
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    var showMenu by remember { mutableStateOf(false) }
    val actions = remember {
        listOf(
            AnchoredAction(
                InstrumentDetailsMenuAction.EDIT,
                com.fendebex.pulse.R.drawable.ic_edit_menu,
                R.string.GENERAL_EDIT_BUTTON,
            ),
            AnchoredAction(
                InstrumentDetailsMenuAction.DELETE,
                com.fendebex.pulse.R.drawable.ic_delete_song,
                R.string.GENERAL_ACTION_DELETE,
                true,
            ),
        )
    }

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        IconButton(
            onClick = { showMenu = true },
            content = {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = null,
                )
            },
        )
        // Choosing an action first hides the popup and then forwards to the matching callback.
        // Dismissing it without a choice only hides it.
        AnchoredActionPopup(
            visible = showMenu,
            actions = actions,
            onDismissRequest = { showMenu = false },
            onActionClick = { action ->
                showMenu = false
                when (action) {
                    InstrumentDetailsMenuAction.EDIT -> onEditClick()
                    InstrumentDetailsMenuAction.DELETE -> onDeleteClick()
                }
            },
        )
    }
}

/**
 * Shows the instrument photo in a square with rounded corners. The photo is cropped to fill the
 * square, and the placeholder drawable shows while the bitmap is null.
 */
@Composable
private fun InstrumentDetailsImage(
    file: ParseFile?,
    modifier: Modifier = Modifier,
) {
    val bitmap by rememberInstrumentDetailsBitmap(file)
    // The width is 72% of the list width, capped at 246dp, and aspectRatio(1f) makes the height
    // match. For example, a 300dp list gives 216dp, while a 400dp list would give 288dp and is
    // capped to 246dp.
    Box(
        modifier = modifier
            .fillMaxWidth(0.72f)
            .widthIn(max = INSTRUMENT_DETAILS_IMAGE_MAX_SIZE)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(INSTRUMENT_DETAILS_IMAGE_RADIUS))
            .background(getThemeColor(R.attr.neutral800)),
        contentAlignment = Alignment.Center,
    ) {
        // The delegated state is copied to a local value so the null check smart-casts for the
        // Image call below.
        val resolvedBitmap = bitmap
        if (resolvedBitmap != null) {
            Image(
                bitmap = resolvedBitmap.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            Image(
                painter = painterResource(com.fendebex.pulse.R.drawable.ic_instruments_no_image_place_holder),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/**
 * Shows total practice time and session count as two ScoreItem rows, with empty titles and only
 * the formatted values.
 */
@Composable
private fun InstrumentDetailsStatsRows(
    stats: InstrumentDetailsStats,
    modifier: Modifier = Modifier,
) {
    val homeColors = rememberHomeColors()
    val practiceTime = formatPracticeTime(stats.totalPracticeMinutes)
    val sessionSuffix = stringResource(R.string.LOCK_SCREEN_WIDGET_SESSIONS)
    // ScoreItem comes from the home module; the home colour set is provided around it here, so the
    // rows get those colours inside this screen.
    CompositionLocalProvider(LocalHomeColors provides homeColors) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(INSTRUMENT_DETAILS_STATS_ROW_GAP),
            horizontalAlignment = Alignment.Start,
        ) {
            ScoreItem(
                score = HighScoreModel(
                    id = "time",
                    title = "",
                    value = practiceTime,
                ),
            )
            // The session count is written as the raw number plus a localized suffix. For example,
            // practiceSessions = 2 gives "2 " followed by the suffix string.
            ScoreItem(
                score = HighScoreModel(
                    id = "sessions",
                    title = "",
                    value = "${stats.practiceSessions} $sessionSuffix",
                ),
            )
        }
    }
}

/**
 * The group is clipped to a 16dp rounded shape, so only its outer corners are rounded. The Column
 * itself has no background, so the 2dp gaps between rows show whatever is drawn behind it.
 */
@Composable
private fun InstrumentDetailsValueGroup(
    rows: List<InstrumentDetailsFieldRow>,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(INSTRUMENT_DETAILS_LIST_RADIUS)),
        verticalArrangement = Arrangement.spacedBy(INSTRUMENT_DETAILS_LIST_ROW_GAP),
        horizontalAlignment = Alignment.Start,
    ) {
        rows.forEach { row ->
            InstrumentDetailsValueRow(row = row)
        }
    }
}

@Composable
private fun InstrumentDetailsValueRow(
    row: InstrumentDetailsFieldRow,
    modifier: Modifier = Modifier,
) {
    // A null or blank value is normalised to null, so whitespace-only text counts as empty.
    val value = row.value?.takeIf { it.isNotBlank() }
    // Empty fields show their label marked as optional in a dimmed color
    val text = value ?: "${stringResource(row.labelRes)} ${stringResource(R.string.SESSION_PLAN_OPTIONAL)}"
    // The dimmer neutral800 colour is used only for the optional placeholder; real values use
    // neutral900.
    val color = getThemeColor(if (value != null) R.attr.neutral900 else R.attr.neutral800)

    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(getThemeColor(R.attr.neutral200))
            .height(dimensionResource(id = R.dimen.fendebex_single_line_row_height))
            .padding(horizontal = dimensionResource(id = R.dimen.spacing_16dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            style = FendebexTypography.titleLargeNormal,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Shows the chart colour label with a circular 30dp swatch at the end of the row. The label takes
 * all remaining width through weight(1f), so long text is ellipsized before it can push the swatch
 * out.
 */
@Composable
private fun InstrumentDetailsChartColorRow(
    colorIndex: Int,
    modifier: Modifier = Modifier,
) {
    // The swatch colour is recomputed only when the index changes.
    val color = remember(colorIndex) { InstrumentChartColorOption.fromIndex(colorIndex).color }
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(INSTRUMENT_DETAILS_LIST_RADIUS))
            .background(getThemeColor(R.attr.neutral200))
            .height(dimensionResource(id = R.dimen.fendebex_single_line_row_height))
            .padding(horizontal = dimensionResource(id = R.dimen.spacing_16dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.CHART_COLOR),
            modifier = Modifier.weight(1f),
            style = FendebexTypography.titleLargeNormal,
            color = getThemeColor(R.attr.neutral900),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Box(
            modifier = Modifier
                .size(INSTRUMENT_DETAILS_CHART_SWATCH_SIZE)
                .clip(CircleShape)
                .background(color),
        )
    }
}

/**
 * This is a composable only because it reads string resources. It splits a total minute count into
 * hours and minutes and picks the singular or plural label for each.
 */
@Composable
private fun formatPracticeTime(minutesTotal: Int): String {
    // Negative totals are clamped to zero, so the result is never shown with a negative count.
    val safeMinutes = minutesTotal.coerceAtLeast(0)
    val hours = safeMinutes / 60
    val minutes = safeMinutes % 60
    val hourRes = if (hours == 1) {
        R.string.PRACTICE_TRACKING_TOTAL_HOUR
    } else {
        R.string.PRACTICE_TRACKING_TOTAL_HOURS
    }
    val minuteRes = if (minutes == 1) {
        R.string.PRACTICE_TRACKING_TOTAL_MINUTE
    } else {
        R.string.PRACTICE_TRACKING_TOTAL_MINUTES
    }
    val hourLabel = stringResource(hourRes)
    val minuteLabel = stringResource(minuteRes)

    // For example, 72 minutes gives hours = 1 and minutes = 12, so the result is "1" plus the
    // singular hour label, two spaces, then "12" plus the plural minute label. 60 minutes gives
    // the hour part only. 0 minutes falls through to "0" plus the plural minute label.
    return when {
        hours > 0 && minutes > 0 -> "$hours $hourLabel  $minutes $minuteLabel"
        hours > 0 -> "$hours $hourLabel"
        else -> "$minutes $minuteLabel"
    }
}

/**
 * Maps a stored instrument to the screen model. The title is taken from the first usable of three
 * sources: a non-blank custom name, the localized default-instrument name, or fallbackTitle.
 */
fun InstrumentForUser.toInstrumentDetailsUiModel(fallbackTitle: String): InstrumentDetailsUiModel {
    val defaultModel = defaultInstrument
    val defaultName = defaultModel?.name?.localizedValue()
    val name = customName?.takeIf { it.isNotBlank() } ?: defaultName ?: fallbackTitle
    // Blank nickname, model and brand become null. Each row then shows its label marked optional
    // instead of empty text.
    val nickname = this.nickname?.takeIf { it.isNotBlank() }
    val model = this.model?.takeIf { it.isNotBlank() }
    val brand = this.brand?.takeIf { it.isNotBlank() }

    // Each field row is always present, in nickname, model, brand order, whether or not it has a
    // value. The objectId, image file and colour index are copied through unchanged.
    return InstrumentDetailsUiModel(
        id = objectId,
        title = name,
        imageFile = imageFile,
        detailRows = listOf(
            InstrumentDetailsFieldRow(R.string.GENERAL_NICKNAME_TITLE, nickname),
            InstrumentDetailsFieldRow(R.string.GENERAL_MODEL_NAME_TITLE, model),
            InstrumentDetailsFieldRow(R.string.GENERAL_BRAND_TITLE, brand),
        ),
        chartColorIndex = instrumentColorIndex,
    )
}

// Loads the file's bytes in the background and decodes them into a bitmap
@Composable
private fun rememberInstrumentDetailsBitmap(file: ParseFile?): State<Bitmap?> {
    // The file's URL is the produceState key. A change of URL discards the old bitmap and starts a
    // new load, and a new ParseFile object with the same URL keeps the current one.
    val cacheKey = file?.url
    return produceState<Bitmap?>(initialValue = null, key1 = cacheKey) {
        // With no file there is nothing to load, so the state is cleared and the placeholder
        // shows.
        if (file == null) {
            value = null
            return@produceState
        }

        // Suspends until the Parse callback fires and resumes with the decoded bitmap. The result
        // is null on an error or on no data, and also when BitmapFactory cannot decode the bytes,
        // which leaves the placeholder visible.
        value = suspendCancellableCoroutine<Bitmap?> { continuation ->
            file.getDataInBackground(GetDataCallback { data, e ->
                continuation.resume(
                    if (e == null && data != null) BitmapFactory.decodeByteArray(data, 0, data.size) else null
                )
            })
        }
    }
}

/**
 * Picks a display string from a language-code map in three steps. It tries the entry for the
 * device language, then "en", then the first non-blank value in the map's iteration order. For
 * example, with a German device and only "en" and "fr" entries, the English text is returned. An
 * empty map, or one whose values are all blank, gives null, so the caller falls back further.
 */
private fun Map<String, String>.localizedValue(): String? {
    if (isEmpty()) return null
    return this[Locale.getDefault().language]?.takeIf { it.isNotBlank() }
        ?: this["en"]?.takeIf { it.isNotBlank() }
        ?: values.firstOrNull { it.isNotBlank() }
}

@Preview
@Composable
private fun InstrumentDetailsScreenDarkPreview() {
    InstrumentDetailsScreenPreview(isLightTheme = false)
}

@Preview
@Composable
private fun InstrumentDetailsScreenLightPreview() {
    InstrumentDetailsScreenPreview(isLightTheme = true)
}

@Preview
@Composable
private fun InstrumentDetailsScreenLandscapePreview() {
    InstrumentDetailsScreenPreview(isLightTheme = false)
}

/**
 * Wraps the preview context in the app theme, so the theme-attribute colour lookups resolve. It
 * then renders the screen with fixed sample data: 72 practice minutes, two sessions, three filled
 * detail rows and the overflow menu shown.
 */
@Composable
private fun InstrumentDetailsScreenPreview(isLightTheme: Boolean) {
    val baseContext = LocalContext.current
    val styledContext = remember(baseContext, isLightTheme) {
        ContextThemeWrapper(baseContext, R.style.AppTheme)
    }

    CompositionLocalProvider(LocalContext provides styledContext) {
        InstrumentDetailsScreen(
            model = InstrumentDetailsUiModel(
                id = "drums",
                title = "Drums",
                imageFile = null,
                detailRows = listOf(
                    InstrumentDetailsFieldRow(R.string.GENERAL_NICKNAME_TITLE, "Kit"),
                    InstrumentDetailsFieldRow(R.string.GENERAL_MODEL_NAME_TITLE, "Carat Birch"),
                    InstrumentDetailsFieldRow(R.string.GENERAL_BRAND_TITLE, "Tama"),
                ),
                chartColorIndex = 0,
            ),
            stats = InstrumentDetailsStats(totalPracticeMinutes = 72, practiceSessions = 2),
            isLoading = false,
            showOverflowMenu = true,
            showSelectAction = false,
            onBackClick = {},
            onEditClick = {},
            onDeleteClick = {},
            onSelectClick = {},
        )
    }
}
