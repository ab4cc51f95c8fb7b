/*
 * Shows a settings screen for editing a device name in one text field, capped at a length read
 * from an integer resource. When the keyboard's Done action fires on non-blank text, the trimmed
 * name is handed to onDone. DeviceNameScreen builds the scaffold and top bar, then passes the
 * title, limit and colors to DeviceNameContent, which owns all edit state. That content focuses
 * the field and opens the keyboard on entry. It records the bounds of the field and its clear icon
 * so that a touch anywhere else drops focus and hides the keyboard. A counter under the field
 * shows the length against the limit and switches to the limit color once the limit is reached.
 */
package com.fendebex.pulse.ui.settings.device.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexHorizontalSafeAreaPadding
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.ui.fendebexSettingsScreenColors
import com.fendebex.commons.ui.fendebexThemeAttrColor
import com.fendebex.pulse.R
import com.fendebex.pulse.ui.settings.navigation.settingsAccessoryContentPadding

/**
 * Trailing icon button that shows the clear-text drawable with a localized description. It only
 * forwards onClick, so the caller decides what clearing means and adds any extra touch handling
 * through modifier.
 */
@Composable
private fun DeviceNameClearTextIcon(
    tint: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_clear_text_trailing),
            contentDescription = stringResource(com.fendebex.commons.R.string.INPUT_BPM_KEYBOARD_CLEAR),
            tint = tint,
        )
    }
}

@Composable
fun DeviceNameScreen(
    initialName: String,
    onDone: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Colors, title, limit and limit color are resolved here once and passed down, so
    // DeviceNameContent reads no screen-level resources except its own spacing, clear icon tint
    // and counter text.
    val colors = fendebexSettingsScreenColors()
    val deviceNameTitle = stringResource(com.fendebex.commons.R.string.DEVICE_SETTINGS_DEVICE_NAME_TITLE)
    val maxDeviceNameLength = integerResource(R.integer.device_name_max_length)
    val limitTextColor = fendebexThemeAttrColor(com.fendebex.commons.R.attr.rareRed500)

    // A pinned scroll behavior keeps the bar in place. Its state only tracks whether content has
    // scrolled under it, which switches the bar to scrolledContainerColor.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(
        state = rememberTopAppBarState(),
    )
    val topAppBarColors = colors.topAppBarColors().copy(
        scrolledContainerColor = fendebexThemeAttrColor(com.fendebex.commons.R.attr.neutral300),
    )

    // The nestedScroll connection carries scroll events from the content's verticalScroll to the
    // top bar, so the scrolled color shows only when the name column actually scrolls.
    Scaffold(
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = deviceNameTitle,
                variant = FendebexTopAppBarVariant.Small,
                scrollBehavior = scrollBehavior,
                modifier = Modifier.fendebexHorizontalSafeAreaPadding(),
                colors = topAppBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClick,
            )
        },
        containerColor = colors.backgroundColor,
        contentWindowInsets = WindowInsets(left = 0.dp),
    ) { innerPadding ->
        DeviceNameContent(
            initialName = initialName,
            title = deviceNameTitle,
            maxLength = maxDeviceNameLength,
            characterCountColor = colors.subtitleColor,
            characterLimitColor = limitTextColor,
            onDone = onDone,
            modifier = Modifier
                .fillMaxSize()
                .background(colors.backgroundColor)
                .padding(innerPadding),
        )
    }
}

/**
 * Holds the name being edited and the focus and bounds state that decide when the keyboard is
 * dismissed and when the clear icon appears. It reports a result only through onDone.
 */
@Composable
private fun DeviceNameContent(
    initialName: String,
    title: String,
    maxLength: Int,
    characterCountColor: Color,
    characterLimitColor: Color,
    onDone: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val focusManager = LocalFocusManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    val clearIconColor = fendebexThemeAttrColor(com.fendebex.commons.R.attr.neutral800)

    // Keyed on initialName, so a new initial value discards the saved edit. The take call
    // truncates an over-long start value; with a limit of 12, a 15-character name keeps its first
    // 12 characters.
    var nameInput by rememberSaveable(initialName) {
        mutableStateOf(initialName.take(maxLength))
    }
    var nameFieldFocused by remember { mutableStateOf(false) }
    var textInputBounds by remember { mutableStateOf<Rect?>(null) }
    var clearTextBounds by remember { mutableStateOf<Rect?>(null) }
    // The clear icon appears only while the field has focus and holds text. Clearing the text, or
    // tapping outside the field, removes it.
    val showClearText = nameFieldFocused && nameInput.isNotEmpty()
    // Remembered per focus manager and keyboard controller, so the same lambda is reused across
    // recompositions and can be captured safely by the pointerInput block below.
    val clearFocusAndHideKeyboard: () -> Unit = remember(focusManager, softwareKeyboardController) {
        {
            focusManager.clearFocus()
            softwareKeyboardController?.hide()
        }
    }
    // Runs once when the content enters composition, after the focusRequester modifier is
    // attached, so requestFocus has a target. The keyboard is then shown explicitly.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        softwareKeyboardController?.show()
    }

    // The pointerInput key includes both bounds, so the gesture loop restarts with fresh
    // rectangles whenever the field or icon moves.
    Box(
        modifier = modifier.pointerInput(
            textInputBounds,
            clearTextBounds,
        ) {
            // A touch outside the text field and the clear icon dismisses the keyboard
            awaitEachGesture {
                // The Initial pass sees the press before any child does, and nothing is consumed,
                // so the field and icon still receive the same touch.
                val down = awaitFirstDown(pass = PointerEventPass.Initial)
                // Bounds that are still null count as outside. A touch before the first layout
                // therefore also dismisses the keyboard.
                val inside = textInputBounds?.contains(down.position) == true
                val onClearText = clearTextBounds?.contains(down.position) == true
                if (!inside && !onClearText) {
                    clearFocusAndHideKeyboard()
                }
            }
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // The bottom padding adds the division gap to the accessory padding, so the counter is not
        // hidden under content placed at the bottom of settings screens.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fendebexScreenHorizontalPadding()
                .verticalScroll(rememberScrollState())
                .padding(
                    bottom = dimensionResource(com.fendebex.commons.R.dimen.division_gap) +
                        settingsAccessoryContentPadding(),
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Every change is cut to maxLength, including pasted text. With a limit of 12, pasting
            // 20 characters keeps only the first 12, so the length never exceeds the limit.
            CustomTextField(
                value = nameInput,
                onValueChange = { newValue ->
                    nameInput = newValue.take(maxLength)
                },
                label = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onGloballyPositioned { coordinates ->
                        textInputBounds = coordinates.boundsInRoot()
                    }
                    .onFocusChanged { focusState ->
                        nameFieldFocused = focusState.isFocused
                    },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = {
                        val trimmed = nameInput.trim()
                        if (trimmed.isNotEmpty()) {
                            // The stored input keeps its spaces; only the value sent out is
                            // trimmed, so "  Pulse  " is reported as "Pulse".
                            onDone(trimmed)
                        } else {
                            // Blank or whitespace-only input sends nothing; the keyboard is
                            // dismissed and the field keeps what was typed.
                            clearFocusAndHideKeyboard()
                        }
                    },
                ),
                trailingIcon = if (showClearText) {
                    {
                        // Besides onClick, the icon clears the text on the first press through the
                        // Initial pass. Emptying the text hides the icon, so the press handler
                        // clears it even if the icon leaves composition before a click completes.
                        DeviceNameClearTextIcon(
                            tint = clearIconColor,
                            modifier = Modifier
                                .pointerInput(Unit) {
                                    awaitEachGesture {
                                        awaitFirstDown(pass = PointerEventPass.Initial)
                                        nameInput = ""
                                    }
                                }
                                .onGloballyPositioned { coordinates ->
                                    clearTextBounds = coordinates.boundsInRoot()
                                },
                        ) {
                            // Sets the same empty value as the press handler; when both run, the
                            // second assignment changes nothing.
                            nameInput = ""
                        }
                    }
                } else {
                    null
                },
            )

            // Formatted from the current length and the limit, so the counter recomputes on every
            // keystroke.
            val characterCountText = stringResource(
                com.fendebex.commons.R.string.DEVICE_SETTINGS_NAME_CHARACTERS,
                nameInput.length,
                maxLength,
            )
            // The color switches at length equal to maxLength. Because input is truncated, the
            // length can only reach the limit, never pass it.
            Text(
                text = characterCountText,
                modifier = Modifier.padding(
                    start = dimensionResource(com.fendebex.commons.R.dimen.spacing_16dp),
                    top = 10.dp,
                ),
                color = if (nameInput.length >= maxLength) characterLimitColor else characterCountColor,
                style = FendebexTypography.bodySmall,
            )
        }
    }
}

// region Previews

@Composable
private fun DeviceNameDarkPreview() {
    // A filled name shows the counter with a nonzero count; the clear icon still needs focus to
    // appear.
    DeviceNamePreviewContent(isDark = true, name = "Alex-Pulse1234")
}

@Composable
private fun DeviceNameLightPreview() {
    // An empty name hides the clear icon and shows a count of zero.
    DeviceNamePreviewContent(isDark = false, name = "")
}

@Composable
private fun DeviceNameLandscapePreview() {
    DeviceNamePreviewContent(
        isDark = true,
        name = "Alex-Pulse1234",
    )
}

@Composable
private fun DeviceNamePreviewContent(isDark: Boolean, name: String) {
    // Builds a context whose configuration copy has only the night-mode bits replaced, then wraps
    // it in AppTheme. Keying on isDark rebuilds it when the mode flag changes.
    val baseContext = LocalContext.current
    val previewContext = remember(baseContext, isDark) {
        val configuration = Configuration(baseContext.resources.configuration)
        // Masking out UI_MODE_NIGHT_MASK first clears the old night bits while keeping the other
        // uiMode bits. The chosen YES or NO value is then OR-ed in.
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (isDark) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            com.fendebex.commons.R.style.AppTheme,
        )
    }
    // Everything under this provider that reads LocalContext sees the preview context with the
    // chosen night mode and theme, not the base context.
    CompositionLocalProvider(LocalContext provides previewContext) {
        DeviceNameScreen(
            initialName = name,
            onDone = {},
            onBackClick = {},
        )
    }
}

// endregion
