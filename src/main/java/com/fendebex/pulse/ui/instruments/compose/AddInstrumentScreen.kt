/*
 * Renders the add or edit form for one instrument as a stateless screen: every value comes in as a
 * parameter and every edit or tap goes back out through a callback. The top bar's Save action
 * builds an AddInstrumentForm from the values of the current composition. Below it, a scrolling
 * column holds the photo, the text fields card, the chart colour row and, for free users, the
 * personalize explainer. The isSubscribed flag decides whether photo and colour taps reach their
 * own callbacks or onAccessFullVersionClicked. While isLoading is true, Save is disabled and a
 * spinner is drawn over the whole form.
 */
package com.fendebex.pulse.ui.instruments.compose

import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarColors
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarTextAction
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.R as PulseR
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * The add/edit instrument form shown by InstrumentEditorFragment. The name is editable only for a
 * custom instrument. Photo and chart colour are Plus features: for a free user they lead to
 * [onAccessFullVersionClicked] (the paywall) instead, and the personalize explainer is shown.
 * Save hands the current values to [onSaveClicked] as an [AddInstrumentForm].
 */
@Composable
fun AddInstrumentScreen(
    @StringRes titleRes: Int,
    navigationType: FendebexTopAppBarNavigationType,
    instrumentName: String,
    nickname: String,
    modelName: String,
    brand: String,
    chartColorIndex: Int,
    instrumentImageBitmap: Bitmap?,
    isCustomInstrument: Boolean,
    isFreeUser: Boolean,
    isTrialEligible: Boolean,
    isSubscribed: Boolean,
    isSaveEnabled: Boolean,
    hasCustomImage: Boolean,
    isLoading: Boolean,
    onInstrumentNameChanged: (String) -> Unit,
    onNicknameChanged: (String) -> Unit,
    onModelNameChanged: (String) -> Unit,
    onBrandChanged: (String) -> Unit,
    onChartColorClicked: () -> Unit,
    onSaveClicked: (AddInstrumentForm) -> Unit,
    onBackClicked: () -> Unit,
    onTakePhotoClicked: () -> Unit,
    onChoosePhotoClicked: () -> Unit,
    onDeletePhotoClicked: () -> Unit,
    onAccessFullVersionClicked: () -> Unit,
) {
    // Colours are read from theme attributes on each composition. The screen background is reused
    // as the top bar's container colour so the bar blends into the page, and highlightColor tints
    // the bar actions, the photo links and the spinner.
    val background = getThemeColor(R.attr.neutral200)
    val cardColor = getThemeColor(R.attr.neutral100)
    val titleColor = getThemeColor(R.attr.neutral900)
    val highlightColor = getThemeColor(R.attr.defaultHighlightColor)

    // The Box lets the progress indicator, composed last, sit centred over the form instead of
    // taking a place in the column.
    Box(modifier = Modifier.fillMaxSize().background(background)) {
        Column(modifier = Modifier.fillMaxSize()) {
            FendebexTopAppBar(
                title = stringResource(titleRes),
                variant = FendebexTopAppBarVariant.Small,
                colors = FendebexTopAppBarColors(
                    containerColor = background,
                    scrolledContainerColor = background,
                    titleColor = titleColor,
                    navigationIconColor = highlightColor,
                    actionColor = highlightColor,
                    iconContainerColor = Color.Transparent,
                    shadowColor = Color.Transparent,
                ),
                navigationType = navigationType,
                onNavigationClick = onBackClicked,
                actions = {
                    // A null click handler disables the action.
                    FendebexTopAppBarTextAction(
                        text = stringResource(R.string.LIBRARY_CREATE_RHYTHM_SAVE),
                        onClick = if (isSaveEnabled && !isLoading) {
                            {
                                // The form is built from this composition's parameters, so it
                                // holds whatever the caller last passed in, not text kept inside
                                // the fields. The photo is not part of it and is handled only
                                // through the photo callbacks.
                                onSaveClicked(
                                    AddInstrumentForm(
                                        instrumentName = instrumentName,
                                        nickname = nickname,
                                        modelName = modelName,
                                        brand = brand,
                                        chartColorIndex = chartColorIndex
                                    )
                                )
                            }
                        } else {
                            // Save needs both flags to be right. With isSaveEnabled true but
                            // isLoading true, the handler is still null, so no second save can
                            // start while one is running.
                            null
                        },
                    )
                },
            )
            // weight(1f) gives this column only the height left under the top bar, which bounds
            // the viewport that verticalScroll needs. The 40dp bottom padding leaves room after
            // the last card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .fendebexScreenHorizontalPadding()
                    .padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With isSubscribed false, a tap on the photo goes to onAccessFullVersionClicked.
                // With isSubscribed true, it calls the same handler as the Choose photo link.
                InstrumentPhoto(
                    bitmap = instrumentImageBitmap,
                    onClick = if (isSubscribed) onChoosePhotoClicked else onAccessFullVersionClicked
                )
                // Photo actions are offered to Plus users only.
                if (isSubscribed) {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        PhotoAction(R.string.LIBRARY_CREATE_SETLIST_ACTIONSHEET_BUTTON_TAKE_PHOTO, highlightColor, onTakePhotoClicked)
                        PhotoAction(R.string.USER_SETTINGS_PICTURE_ACTIONSHEET_CHOOSE_PHOTO, highlightColor, onChoosePhotoClicked)
                        // Remove is offered only when the caller reports hasCustomImage; the
                        // bitmap being non-null is not checked here.
                        if (hasCustomImage) {
                            PhotoAction(R.string.REMOVE_CURRENT_PHOTO_ACTION, highlightColor, onDeletePhotoClicked)
                        }
                    }
                }
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(cardColor)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // For a non-custom instrument the name is plain text, so
                    // onInstrumentNameChanged is never called from this screen.
                    if (isCustomInstrument) {
                        FormField(R.string.CUSTOM_INSTRUMENT_PLACEHOLDER, instrumentName, onInstrumentNameChanged)
                    } else {
                        Text(text = instrumentName, style = FendebexTypography.titleMedium, color = titleColor)
                    }
                    FormField(R.string.GENERAL_NICKNAME_TITLE, nickname, onNicknameChanged)
                    FormField(R.string.GENERAL_MODEL_NAME_TITLE, modelName, onModelNameChanged)
                    FormField(R.string.GENERAL_BRAND_TITLE, brand, onBrandChanged)
                }
                // chartColorIndex is only mapped through InstrumentChartColorOption.fromIndex to
                // draw the swatch. The row never changes the index itself; any change has to
                // arrive through the caller after onChartColorClicked.
                ChartColorRow(
                    color = InstrumentChartColorOption.fromIndex(chartColorIndex).color,
                    background = cardColor,
                    textColor = titleColor,
                    onClick = if (isSubscribed) onChartColorClicked else onAccessFullVersionClicked
                )
                // The explainer is gated on isFreeUser, not on isSubscribed like the photo and
                // colour actions. The caller sets these two flags separately.
                if (isFreeUser) {
                    InstrumentListingExplainers(
                        showPersonalize = true,
                        isFreeTrial = isTrialEligible,
                        onPersonalizeClick = onAccessFullVersionClicked,
                        showWearableSync = false,
                        color = cardColor,
                    )
                }
            }
        }
        // Composed after the Column inside the Box, so the indicator is drawn on top of the form.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = highlightColor
            )
        }
    }
}

/**
 * The single modifier is shared by both image branches, so size, circular clip and click behave
 * the same with or without a bitmap. Because the clip comes before clickable, the touch ripple
 * stays inside the circle.
 */
@Composable
private fun InstrumentPhoto(bitmap: Bitmap?, onClick: () -> Unit) {
    val modifier = Modifier
        .size(160.dp)
        .clip(CircleShape)
        .clickable(onClick = onClick)
    // ContentScale.Crop scales the bitmap to fill the 160dp circle and cuts off what overflows. A
    // null bitmap shows the placeholder drawable instead.
    if (bitmap != null) {
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier
        )
    } else {
        Image(
            painter = painterResource(PulseR.drawable.ic_instruments_no_image_place_holder),
            contentDescription = null,
            modifier = modifier
        )
    }
}

/**
 * clickable is applied before padding, so the 4dp padding is part of the tap area around the text.
 */
@Composable
private fun PhotoAction(@StringRes textRes: Int, color: Color, onClick: () -> Unit) {
    Text(
        text = stringResource(textRes),
        style = FendebexTypography.bodyMedium,
        color = color,
        modifier = Modifier.clickable(onClick = onClick).padding(4.dp)
    )
}

/**
 * The field is controlled: it shows only value, so typed text appears once the caller passes the
 * updated string back after onValueChange. singleLine stops Enter from adding line breaks.
 */
@Composable
private fun FormField(@StringRes labelRes: Int, value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(labelRes)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun ChartColorRow(color: Color, background: Color, textColor: Color, onClick: () -> Unit) {
    // The modifier order clip, background, clickable, padding keeps the ripple inside the rounded
    // card and lets the padded area respond to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(background)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = stringResource(R.string.CHART_COLOR), style = FendebexTypography.bodyLarge, color = textColor)
        // A 24dp filled circle shows the chosen chart colour.
        Box(modifier = Modifier.size(24.dp).clip(CircleShape).background(color))
    }
}
