/*
 * Jetpack Compose building blocks for an instrument list screen. They cover row shapes that round
 * only the outer corners of a grouped list, an add button and the bottom padding that keeps
 * content clear of it, empty-state and explainer popups, and a swipeable row with a thumbnail.
 * Data starts as a MyInstrumentsModel, which toInstrumentListItemUiModel turns into an
 * InstrumentListItemUiModel. InstrumentListRow renders that model through InstrumentListRowContent
 * and InstrumentThumbnail, and the thumbnail downloads and decodes its image through
 * rememberParseBitmap, keyed on the file URL. A swipe from end to start calls the row's onDelete
 * once for each pair of item id and swipeResetVersion.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.parse.GetDataCallback
import com.parse.ParseFile
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralInScreenPopupButtonStyle
import com.fendebex.commons.ui.GeneralInScreenPopup
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.util.snackbar_manager.snackbarBottomControl
import com.fendebex.pulse.R as PulseR
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.instruments.model.MyInstrumentsModel

import java.util.Locale

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal val INSTRUMENT_LIST_ROW_GAP = 2.dp

/**
 * Radius for the outside corners of the whole list block. instrumentListRowShape uses it on the
 * top of the first row and the bottom of the last row.
 */
internal val INSTRUMENT_LIST_CORNER_RADIUS = 16.dp
/**
 * Radius for corners where two rows meet, and the default row shape in InstrumentListRow.
 */
internal val INSTRUMENT_LIST_ROW_CORNER_RADIUS = 4.dp

/**
 * Picks per-row corners so that consecutive rows read as one rounded card. For itemCount 3: index
 * 0 gets top 16dp and bottom 4dp, index 1 gets 4dp on all corners, and index 2 gets top 4dp and
 * bottom 16dp. An index outside 0 until itemCount falls into the else branch and gets 4dp
 * everywhere.
 */
fun instrumentListRowShape(index: Int, itemCount: Int): RoundedCornerShape {
    // Checked before the when because in a one-item list index 0 is both first and last, and this
    // row must be rounded on all four corners. An itemCount of zero or less also lands here.
    if (itemCount <= 1) return RoundedCornerShape(INSTRUMENT_LIST_CORNER_RADIUS)

    return when (index) {
        0 -> RoundedCornerShape(
            topStart = INSTRUMENT_LIST_CORNER_RADIUS,
            topEnd = INSTRUMENT_LIST_CORNER_RADIUS,
            bottomStart = INSTRUMENT_LIST_ROW_CORNER_RADIUS,
            bottomEnd = INSTRUMENT_LIST_ROW_CORNER_RADIUS
        )

        itemCount - 1 -> RoundedCornerShape(
            topStart = INSTRUMENT_LIST_ROW_CORNER_RADIUS,
            topEnd = INSTRUMENT_LIST_ROW_CORNER_RADIUS,
            bottomStart = INSTRUMENT_LIST_CORNER_RADIUS,
            bottomEnd = INSTRUMENT_LIST_CORNER_RADIUS
        )

        else -> RoundedCornerShape(INSTRUMENT_LIST_ROW_CORNER_RADIUS)
    }
}
private val INSTRUMENT_LIST_IMAGE_SIZE = 100.dp
private val INSTRUMENT_LIST_IMAGE_CORNER_RADIUS = 16.dp
private val INSTRUMENT_LIST_ROW_VERTICAL_PADDING = 18.dp
private val INSTRUMENT_LIST_DETAIL_SPACING = 2.dp
private val INSTRUMENT_LIST_DELETE_ICON_SIZE = 30.dp
private val INSTRUMENT_LIST_TRAILING_ICON_SIZE = 24.dp
/**
 * Target of the animated shadow elevation while a row is dragged. When not dragging, the row
 * animates back to 0dp.
 */
private val INSTRUMENT_LIST_DRAGGED_ROW_ELEVATION = 8.dp
/**
 * Internal because instrumentListFabAwareBottomPadding and callers outside this file need the
 * button's footprint.
 */
internal val INSTRUMENT_ADD_FAB_SIZE = 56.dp
private val INSTRUMENT_ADD_FAB_CORNER_RADIUS = 16.dp
/**
 * Two stacked shadows are drawn. This one draws only a soft ambient shadow, and the next one draws
 * only a tighter spot shadow.
 */
private val INSTRUMENT_ADD_FAB_PRIMARY_SHADOW_ELEVATION = 4.dp
private val INSTRUMENT_ADD_FAB_SECONDARY_SHADOW_ELEVATION = 1.5.dp

/**
 * Bottom padding that lets scrolling content end above the add button. It adds the inset's bottom
 * edge, the caller's extra space, the 56dp button size and division_gap. Example: a 48px
 * navigation bar at density 2 gives 24dp; with additional 8dp the result is 24 + 8 + 56 = 88dp
 * plus division_gap.
 */
@Composable
fun instrumentListFabAwareBottomPadding(
    additional: Dp,
    insets: WindowInsets = WindowInsets.navigationBars
): Dp = with(LocalDensity.current) {
    // WindowInsets.getBottom needs a Density and returns pixels. The with(LocalDensity.current)
    // receiver supplies that Density and also allows the toDp conversion.
    insets.getBottom(this).toDp() +
        additional +
        INSTRUMENT_ADD_FAB_SIZE +
        dimensionResource(id = R.dimen.division_gap)
}

@Composable
fun InstrumentAddFab(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val shape = RoundedCornerShape(INSTRUMENT_ADD_FAB_CORNER_RADIUS)
    // Remembered so the ripple's press state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here. Both shadows come before clip and use clip = false, so they
    // draw outside the rounded shape. The background follows clip, so the fill takes the rounded
    // corners. clickable comes last, so the bounded ripple stays inside the shape.
    Box(
        modifier = modifier
            .snackbarBottomControl()
            .size(INSTRUMENT_ADD_FAB_SIZE)
            .shadow(
                elevation = INSTRUMENT_ADD_FAB_PRIMARY_SHADOW_ELEVATION,
                shape = shape,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.15f),
                spotColor = Color.Transparent
            )
            .shadow(
                elevation = INSTRUMENT_ADD_FAB_SECONDARY_SHADOW_ELEVATION,
                shape = shape,
                clip = false,
                ambientColor = Color.Transparent,
                spotColor = Color.Black.copy(alpha = 0.3f)
            )
            .clip(shape)
            .background(colorResource(id = R.color.Primary500))
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(
                    color = Color.White.copy(alpha = 0.18f),
                    bounded = true
                ),
                onClick = onClick
            ),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = PulseR.drawable.ic_add_instrument_plus),
            contentDescription = stringResource(id = R.string.ADD_INSTRUMENT_TITLE),
            modifier = Modifier.size(24.dp),
            tint = colorResource(id = R.color.SBWhite)
        )
    }
}

/**
 * Empty-state popup whose single button calls onAddInstrumentClick. A null color falls back to the
 * theme's neutral200.
 */
@Composable
fun InstrumentNoInstrumentsPopup(
    onAddInstrumentClick: () -> Unit,
    color: Color? = null,
    modifier: Modifier = Modifier
) {
    val popupColor = color ?: getThemeColor(R.attr.neutral200)
    GeneralInScreenPopup(
        iconRes = PulseR.drawable.ic_no_instruments,
        title = stringResource(id = R.string.NO_INSTRUMENTS_YET),
        description = stringResource(id = R.string.INSTRUMENT_TAGGING_SUBTITLE),
        primaryButtonText = stringResource(id = R.string.ADD_INSTRUMENT_TITLE),
        onPrimaryClick = onAddInstrumentClick,
        iconTint = colorResource(id = R.color.Primary500),
        backgroundColor = popupColor,
        modifier = modifier
    )
}

/**
 * Stacks up to two informational popups, spaced by division_gap. The wearable-sync card has no
 * button and is shown by default. The personalize card's button calls onPersonalizeClick. If both
 * flags are false the column has no children.
 */
@Composable
fun InstrumentListingExplainers(
    showPersonalize: Boolean,
    isFreeTrial: Boolean,
    onPersonalizeClick: () -> Unit,
    showWearableSync: Boolean = true,
    color: Color? = null,
    modifier: Modifier = Modifier
) {
    val popupColor = color ?: getThemeColor(R.attr.neutral200)
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.division_gap)),
        horizontalAlignment = Alignment.Start
    ) {
        if (showWearableSync) {
            GeneralInScreenPopup(
                iconRes = PulseR.drawable.ic_wearable_sync,
                title = stringResource(id = R.string.DEVICE_SETTING_WEARABLE_SYNC),
                description = stringResource(id = R.string.ADD_INSTRUMENT_HEADER_TITLE),
                iconTint = colorResource(id = R.color.Primary500),
                backgroundColor = popupColor
            )
        }
        if (showPersonalize) {
            GeneralInScreenPopup(
                iconRes = PulseR.drawable.ic_personalize_instrument,
                title = stringResource(id = R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_TITLE),
                description = stringResource(id = R.string.PAYWALL_PERSONALIZE_INSTRUMENTS_SUBTITLE),
                primaryButtonText = stringResource(
                    id = if (isFreeTrial) {
                        R.string.REDEEM_FREE_TRIAL
                    } else {
                        R.string.HOME_CARD_LEARN_MORE_NO_CONSTRAINT
                    }
                ),
                buttonStyle = GeneralInScreenPopupButtonStyle.PersonalizeGradient,
                onPrimaryClick = onPersonalizeClick,
                backgroundColor = popupColor
            )
        }
    }
}

/**
 * One instrument row. With onDelete null it is a plain clickable row. Otherwise it is wrapped in
 * SwipeToDismissBox, which reveals a red delete background and fires onDelete on an end-to-start
 * swipe. isDragging raises the shadow and turns off swiping. contentModifier reaches only the
 * trailing icon, so it has no effect when trailingIcon is null.
 */
@Composable
fun InstrumentListRow(
    instrument: InstrumentListItemUiModel,
    trailingIcon: Int?,
    onClick: () -> Unit,
    onDelete: (() -> Unit)?,
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(INSTRUMENT_LIST_ROW_CORNER_RADIUS),
    contentModifier: Modifier = Modifier,
    isDragging: Boolean = false
) {
    val backgroundColor = getThemeColor(R.attr.neutral200)
    val titleColor = getThemeColor(R.attr.neutral900)
    val detailsColor = getThemeColor(R.attr.neutral800)
    val iconColor = getThemeColor(R.attr.neutral800)
    val deleteColor = getThemeColor(R.attr.rareRed500)

    val elevation by animateDpAsState(
        targetValue = if (isDragging) INSTRUMENT_LIST_DRAGGED_ROW_ELEVATION else 0.dp,
        label = "Instrument reorder row elevation"
    )

    // A one-shot guard against calling onDelete twice. It is keyed on the id and
    // swipeResetVersion, so a new version or a different item gets a fresh false flag and can
    // dispatch again.
    var deleteDispatched by remember(instrument.id, instrument.swipeResetVersion) { mutableStateOf(false) }
    // A start-to-end swipe is always refused. An end-to-start swipe is confirmed only when a
    // delete callback exists. Settled is always accepted so the row can snap back.
    val confirmValueChange: (SwipeToDismissBoxValue) -> Boolean = { value ->
        when (value) {
            SwipeToDismissBoxValue.StartToEnd -> false
            SwipeToDismissBoxValue.EndToStart -> onDelete != null
            SwipeToDismissBoxValue.Settled -> true
        }
    }
    val dismissState = rememberSwipeToDismissBoxState(
        confirmValueChange = confirmValueChange
    )
    // Read during composition so it can key the effect below. The effect relaunches each time the
    // settled swipe value changes.
    val currentValue = dismissState.currentValue
    LaunchedEffect(currentValue) {
        if (
            !deleteDispatched &&
            dismissState.currentValue == SwipeToDismissBoxValue.EndToStart
        ) {
            // The flag is set before the callback runs, so later launches of this effect while the
            // row is still dismissed skip the call.
            deleteDispatched = true
            onDelete?.invoke()
        }
    }

    // The shadow comes before clip so it draws outside the shape. Clipping makes the swipe
    // background and the sliding content share the row's corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = elevation,
                shape = shape,
                clip = false,
                ambientColor = Color.Black.copy(alpha = 0.12f),
                spotColor = Color.Black.copy(alpha = 0.20f)
            )
            .clip(shape),
        contentAlignment = Alignment.TopStart
    ) {
        // Without a delete callback no swipe container is built at all, so the row ignores
        // horizontal drags.
        if (onDelete == null) {
            InstrumentListRowContent(
                model = instrument,
                backgroundColor = backgroundColor,
                titleColor = titleColor,
                detailsColor = detailsColor,
                iconColor = iconColor,
                trailingIcon = trailingIcon,
                iconModifier = contentModifier,
                onClick = onClick
            )
        } else {
            SwipeToDismissBox(
                state = dismissState,
                backgroundContent = {
                    InstrumentDeleteActionBackground(
                        color = deleteColor
                    )
                },
                enableDismissFromStartToEnd = false,
                enableDismissFromEndToStart = !isDragging
            ) {
                InstrumentListRowContent(
                    model = instrument,
                    backgroundColor = backgroundColor,
                    titleColor = titleColor,
                    detailsColor = detailsColor,
                    iconColor = iconColor,
                    trailingIcon = trailingIcon,
                    iconModifier = contentModifier,
                    onClick = onClick
                )
            }
        }
    }
}

/**
 * The fill shown behind the sliding content. The icon sits at the end edge, which is the side an
 * end-to-start swipe uncovers first.
 */
@Composable
private fun InstrumentDeleteActionBackground(
    color: Color,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(color),
        contentAlignment = Alignment.CenterEnd
    ) {
        Icon(
            painter = painterResource(id = PulseR.drawable.ic_delete_song),
            contentDescription = stringResource(id = R.string.GENERAL_ACTION_DELETE),
            modifier = Modifier
                .padding(end = dimensionResource(id = R.dimen.spacing_24dp))
                .size(INSTRUMENT_LIST_DELETE_ICON_SIZE),
            tint = Color.White
        )
    }
}

/**
 * Lays out the thumbnail, a weighted text column that takes the leftover width, and an optional
 * trailing icon. clickable sits after background and before padding, so the whole padded area
 * responds to taps.
 */
@Composable
private fun InstrumentListRowContent(
    model: InstrumentListItemUiModel,
    backgroundColor: Color,
    titleColor: Color,
    detailsColor: Color,
    iconColor: Color,
    trailingIcon: Int?,
    iconModifier: Modifier,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .clickable(onClick = onClick)
            .padding(
                horizontal = dimensionResource(id = R.dimen.spacing_16dp),
                vertical = INSTRUMENT_LIST_ROW_VERTICAL_PADDING
            ),
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(id = R.dimen.spacing_16dp)
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        InstrumentThumbnail(
            file = model.imageFile,
            placeholder = PulseR.drawable.ic_instruments_no_image_place_holder
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(INSTRUMENT_LIST_DETAIL_SPACING)
        ) {
            Text(
                text = model.title,
                color = titleColor,
                style = FendebexTypography.titleLargeNormal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // When the details text is blank no second Text is composed, so no spacing gap follows
            // the title.
            if (model.details.isNotBlank()) {
                Text(
                    text = model.details,
                    color = detailsColor,
                    style = FendebexTypography.bodyMedium,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The caller's iconModifier is appended after the fixed 24dp size, so it acts on the sized
        // icon.
        if (trailingIcon != null) {
            Icon(
                painter = painterResource(id = trailingIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(INSTRUMENT_LIST_TRAILING_ICON_SIZE)
                    .then(iconModifier),
                tint = iconColor
            )
        }
    }
}

/**
 * A 100dp rounded square on a neutral800 backdrop. It shows the decoded bitmap once one exists;
 * otherwise it shows the placeholder drawable, which covers a null file, a download still in
 * progress, a failed download and undecodable data.
 */
@Composable
fun InstrumentThumbnail(
    file: ParseFile?,
    @DrawableRes placeholder: Int,
    modifier: Modifier = Modifier
) {
    // Reading .value during composition makes the thumbnail recompose when the download finishes.
    val image = rememberParseBitmap(file).value
    Box(
        modifier = modifier
            .size(INSTRUMENT_LIST_IMAGE_SIZE)
            .clip(RoundedCornerShape(INSTRUMENT_LIST_IMAGE_CORNER_RADIUS))
            .background(getThemeColor(R.attr.neutral800)),
        contentAlignment = Alignment.Center
    ) {
        if (image != null) {
            Image(
                bitmap = image.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(id = placeholder),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * produceState restarts its producer whenever the URL key changes, which cancels any download
 * still pending. The key is the URL rather than the ParseFile object, so a new ParseFile instance
 * with the same URL does not start a new download.
 */
@Composable
private fun rememberParseBitmap(file: ParseFile?): State<Bitmap?> = produceState<Bitmap?>(
    initialValue = null,
    key1 = file?.url
) {
    // A null file starts no download. The state is cleared so the placeholder shows.
    if (file == null) {
        value = null
        return@produceState
    }
    // Suspends until Parse's background download delivers the image data.
    value = suspendCancellableCoroutine<Bitmap?> { continuation ->
        file.getDataInBackground(
            GetDataCallback { data, e ->
                val bitmap = if (e == null && data != null) {
                    // decodeByteArray gives null when the bytes are not a decodable image, and
                    // then the placeholder stays.
                    BitmapFactory.decodeByteArray(data, 0, data.size)
                } else {
                    null
                }
                // If the producer was cancelled before Parse answered, because the key changed or
                // the row left composition, the result is dropped instead of resuming.
                if (continuation.isActive) {
                    continuation.resume(bitmap)
                }
            }
        )
    }
}

/**
 * Builds the list row model. The title is the first of: a non-blank customName, the localized
 * default instrument name, then fallbackTitle. The details are model, brand and instrument name,
 * each on its own line, with blanks skipped. Example: customName "My Strat", model "Stratocaster",
 * blank brand and default name "Electric guitar" give title "My Strat" and details
 * "Stratocaster\nElectric guitar".
 */
fun MyInstrumentsModel.toInstrumentListItemUiModel(
    fallbackTitle: String
): InstrumentListItemUiModel {
    val title = customName?.takeIf { it.isNotBlank() }
        ?: defaultInstrument?.name.localizedValue()
        ?: fallbackTitle
    val instrumentName = defaultInstrument?.name.localizedValue()
    val details = listOfNotNull(
        model.takeIf { !it.isNullOrBlank() },
        brand.takeIf { !it.isNullOrBlank() },
        instrumentName
            .takeIf { !it.isNullOrBlank() && it != title }
    ).joinToString(separator = "\n")

    return InstrumentListItemUiModel(
        id = objectID,
        title = title,
        details = details,
        imageFile = customImage ?: defaultInstrument?.image,
        swipeResetVersion = swipeResetVersion
    )
}

/**
 * Looks up a localized string in this order: the device language code, then "en", then the first
 * non-blank value in the map's iteration order. Example: {"de": "Gitarre", "en": "Guitar"} on a
 * French device gives "Guitar". A null map, an empty map or a map with only blank values gives
 * null.
 */
private fun Map<String, String>?.localizedValue(): String? {
    val map = this ?: return null
    if (map.isEmpty()) return null
    return map[Locale.getDefault().language]?.takeIf { it.isNotBlank() }
        ?: map["en"]?.takeIf { it.isNotBlank() }
        ?: map.values.firstOrNull { !it.isNullOrBlank() }
}
