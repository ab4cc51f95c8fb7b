/*
 * Shows a screen for editing one name, with a text field inside a small top-bar scaffold, and
 * passes every edit to the caller. The name lives in saveable state, while the focus flag and the
 * field's on-screen bounds live in plain remembered state. The bounds key a pointer handler on the
 * scaffold, so a press landing outside the field drops focus and hides the keyboard. The clear
 * icon appears only while the field is focused and holds text. The previews wrap the screen in a
 * context with a forced night mode and the app theme.
 */
package com.fendebex.pulse.ui.user.compose

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Reports the starting name once on entry and each edit afterwards; initialName is read only when
 * no saved value exists, so later changes to it are ignored.
 */
@Composable
fun UserNameScreen(
    initialName: String,
    onNameChange: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val neutral100 = getThemeColor(R.attr.neutral100)
    val neutral300 = getThemeColor(R.attr.neutral300)
    val sbTextColor = getThemeColor(R.attr.SBTextColor)
    val defaultHighlightColor = getThemeColor(R.attr.defaultHighlightColor)
    val neutral800 = getThemeColor(R.attr.neutral800)
    val fallbackPlaceholderPlayer = stringResource(R.string.USER_REGISTRATION_FIRST_NAME_PLACEHOLDER)
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    // Saveable, so the typed name survives configuration changes and process recreation instead of
    // resetting to initialName.
    var name by rememberSaveable { mutableStateOf(initialName) }
    var nameInputHasFocus by remember { mutableStateOf(false) }
    // Null until the field is first laid out; while null, every press counts as outside the field.
    var textInputBounds by remember { mutableStateOf<Rect?>(null) }
    // Recomputed on each recomposition, so the icon disappears as soon as focus leaves or the text
    // becomes empty.
    val showClearNameTrailingIcon = nameInputHasFocus && name.isNotEmpty()

    // Writes local state first so the caller always receives exactly the value the field now
    // shows.
    fun onValueChange(newValue: String) {
        name = newValue
        onNameChange(name)
    }

    fun clearFocusAndHideKeyboard() {
        // Non-forced, so a component that has captured focus keeps it.
        focusManager.clearFocus(force = false)
        // The controller can be null, in which case only focus is cleared.
        keyboardController?.hide()
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, giving the caller
    // the starting or restored name without waiting for an edit.
    LaunchedEffect(Unit) {
        onNameChange(name)
    }

    UserSettingsSmallTopAppBarScaffold(
        title = fallbackPlaceholderPlayer,
        containerColor = neutral100,
        titleContentColor = sbTextColor,
        navigationIconContentColor = sbTextColor,
        actionIconContentColor = defaultHighlightColor,
        onBackClick = onBackClick,
        // A tap outside the text field drops focus and hides the keyboard
        modifier = modifier.pointerInput(textInputBounds) {
            awaitEachGesture {
                // The Initial pass sees the press before the children, and the event is not
                // consumed, so taps on the field and the back button still work.
                val down = awaitFirstDown(pass = PointerEventPass.Initial)
                // The comparison with true sends both a miss and null bounds to the clearing
                // branch.
                if (textInputBounds?.contains(down.position) != true) {
                    clearFocusAndHideKeyboard()
                }
            }
        },
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(neutral100)
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Each layout pass refreshes the bounds, which restarts the pointer handler
                // because it is keyed on them.
                CustomTextField(
                    value = name,
                    onValueChange = ::onValueChange,
                    label = fallbackPlaceholderPlayer,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 16.dp)
                        .onGloballyPositioned { coordinates ->
                            textInputBounds = coordinates.boundsInRoot()
                        }
                        .onFocusChanged { state ->
                            nameInputHasFocus = state.isFocused
                        },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Words,
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { clearFocusAndHideKeyboard() },
                    ),
                    trailingIcon = if (showClearNameTrailingIcon) {
                        {
                            // Clearing goes through onValueChange, so the caller is also told
                            // about the empty string.
                            ClearNameTextTrailingIcon(
                                tint = neutral800,
                                onClick = { onValueChange("") },
                            )
                        }
                    } else {
                        // Null leaves the trailing slot empty instead of reserving space for an
                        // icon.
                        null
                    },
                )
            }
        }
    }
}

/**
 * Tappable clear icon whose tint the caller supplies.
 */
@Composable
private fun ClearNameTextTrailingIcon(
    tint: Color,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_clear_text_trailing),
            contentDescription = stringResource(R.string.INPUT_BPM_KEYBOARD_CLEAR),
            tint = tint,
        )
    }
}

@Preview
@Composable
private fun UserNameScreenLightPreview() {
    // The empty name shows the placeholder label with no clear icon.
    UserNameScreenPreview(isLightTheme = true, name = "")
}

@Preview
@Composable
private fun UserNameScreenDarkPreview() {
    // A non-empty name under the night configuration.
    UserNameScreenPreview(isLightTheme = false, name = "Alex")
}

@Preview
@Composable
private fun UserNameScreenLandscapePreview() {
    // Takes the same arguments as the light preview but with a filled name.
    UserNameScreenPreview(isLightTheme = true, name = "Alex")
}

@Composable
private fun UserNameScreenPreview(
    isLightTheme: Boolean,
    name: String,
) {
    val baseContext = LocalContext.current
    // Keyed on the base context and theme flag, so the wrapped context is rebuilt only when one of
    // them changes.
    val previewContext = remember(baseContext, isLightTheme) {
        val configuration = Configuration(baseContext.resources.configuration)
        // Replaces only the night bits and keeps the UI type bits, e.g. uiMode 0x21 (normal,
        // night) with isLightTheme gives (0x21 and 0x30.inv()) or 0x10 = 0x11.
        configuration.uiMode = (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
            if (isLightTheme) Configuration.UI_MODE_NIGHT_NO else Configuration.UI_MODE_NIGHT_YES
        // Applying AppTheme over the adjusted configuration lets the screen's theme attributes
        // resolve in the chosen night mode.
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            R.style.AppTheme,
        )
    }

    // Replaces LocalContext for the subtree only; the callbacks do nothing in the preview.
    CompositionLocalProvider(LocalContext provides previewContext) {
        UserNameScreen(
            initialName = name,
            onNameChange = {},
            onBackClick = {},
        )
    }
}
