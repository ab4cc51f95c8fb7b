/*
 * Shows a screen where the user edits an email address and asks for a verification email to be
 * sent to it. The text is kept in saveable local state, and every change is passed to the caller
 * through onEmailChange. The send button is enabled only when the text is non-empty, differs from
 * initialEmail, passes StringUtils.checkEmail and no request is loading. A pointer handler
 * compares each press with the field's recorded bounds, so a tap outside the field clears focus
 * and hides the keyboard. The previews wrap the screen in a context with forced day or night mode
 * and the app theme.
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.LaunchedEffect
import com.fendebex.commons.R
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.GeneralTealButton
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.util.StringUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * The field is seeded from initialEmail only on first composition. A later change to initialEmail
 * does not reset the text, but it still changes whether the send button is enabled.
 */
@Composable
fun UserEmailScreen(
    initialEmail: String,
    isLoading: Boolean,
    onEmailChange: (String) -> Unit,
    onSendVerificationEmailClick: (String) -> Unit,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val neutral100 = getThemeColor(R.attr.neutral100)
    val neutral300 = getThemeColor(R.attr.neutral300)
    val sbTextColor = getThemeColor(R.attr.SBTextColor)
    val defaultHighlightColor = getThemeColor(R.attr.defaultHighlightColor)
    val neutral800 = getThemeColor(R.attr.neutral800)

    val title = stringResource(R.string.USER_LOGIN_EMAIL_FIELD_TITLE)
    val sendVerificationEmailText =
        stringResource(R.string.VERIFY_EMAIL_SEND_VERIFICATION_EMAIL)
    val spacing = dimensionResource(R.dimen.division_gap)

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Because this is rememberSaveable, typed text survives configuration changes and state
    // restoration, so it can differ from initialEmail when the screen comes back.
    val email = rememberSaveable { mutableStateOf(initialEmail) }
    // Focus and bounds use plain remember: the focus callback and layout set them again after
    // recreation.
    var isFieldFocused by remember { mutableStateOf(false) }
    var fieldBounds by remember { mutableStateOf<Rect?>(null) }
    val showClear = isFieldFocused && email.value.isNotEmpty() && !isLoading
    val isSendEnabled = email.value.isNotEmpty() && email.value != initialEmail && StringUtils.checkEmail(email.value) && !isLoading

    // Keying remember on the focus manager and keyboard controller keeps one lambda until either
    // changes. When no keyboard controller exists, hide is skipped.
    val clearFocusAndHideKeyboard: () -> Unit = remember(focusManager, keyboardController) {
        {
            focusManager.clearFocus()
            keyboardController?.hide()
        }
    }

    // The key is Unit, so this runs once when the screen enters composition. It reports the
    // starting text, which may be restored text rather than initialEmail, so the caller matches
    // the field before any edit.
    LaunchedEffect(Unit) {
        onEmailChange(email.value)
    }

    UserSettingsSmallTopAppBarScaffold(
        title = title,
        containerColor = neutral100,
        titleContentColor = sbTextColor,
        navigationIconContentColor = sbTextColor,
        actionIconContentColor = defaultHighlightColor,
        onBackClick = onBackClick,
        // A tap outside the email field clears focus and hides the keyboard
        modifier = modifier.pointerInput(fieldBounds) {
            // The loop reads the first press in the Initial pass, before child composables see it,
            // and does not consume it. The button and icon therefore still receive their taps.
            awaitEachGesture {
                val downEvent = awaitFirstDown(pass = PointerEventPass.Initial)
                // Null bounds, meaning the field has not been laid out yet, count as outside. A
                // press inside the field keeps its focus.
                if (fieldBounds == null || fieldBounds?.contains(downEvent.position) == false) {
                    clearFocusAndHideKeyboard()
                }
            }
        },
        content = {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(neutral100)
                    .padding(it)
            ) {
                // Vertical scrolling keeps the field and button reachable when the height is
                // short, such as in the landscape preview.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .fendebexScreenHorizontalPadding()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Edits first update the local state, which the send-enabled check reads, and
                    // then notify the caller with the same value.
                    CustomTextField(
                        value = email.value,
                        onValueChange = { newValue ->
                            email.value = newValue
                            onEmailChange(newValue)
                        },
                        label = title,
                        modifier = Modifier
                            .fillMaxWidth()
                            .onGloballyPositioned { fieldBounds = it.boundsInRoot() }
                            .onFocusChanged { focusState ->
                                isFieldFocused = focusState.isFocused
                            },
                        enabled = !isLoading,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                clearFocusAndHideKeyboard()
                            }
                        ),
                        trailingIcon = if (showClear) {
                            {
                                // Clearing empties the local text and reports "" to the caller.
                                // The send button is then disabled, because its check requires
                                // non-empty text.
                                ClearEmailTextTrailingIcon(
                                    tint = neutral800,
                                    onClick = {
                                        email.value = ""
                                        onEmailChange("")
                                    }
                                )
                            }
                        } else {
                            // Null leaves the trailing slot empty, so the field shows no icon.
                            null
                        },
                    )
                    // The click sends the current local text, not initialEmail.
                    GeneralTealButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = spacing),
                        onClick = {
                            onSendVerificationEmailClick(email.value)
                        },
                        text = sendVerificationEmailText,
                        enabled = isSendEnabled
                    )
                    // While loading, a spinner appears below the button, and the field and send
                    // button are disabled.
                    if (isLoading) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 24.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(color = defaultHighlightColor)
                        }
                    }
                }
            }
        }
    )
}

/**
 * Draws a tinted clear icon button. The drawable comes from the app module's resources and the
 * content description from the commons string resources.
 */
@Composable
private fun ClearEmailTextTrailingIcon(
    tint: Color,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(com.fendebex.pulse.R.drawable.ic_clear_text_trailing),
            contentDescription = stringResource(R.string.INPUT_BPM_KEYBOARD_CLEAR),
            tint = tint
        )
    }
}

@Preview(showSystemUi = true)
@Composable
private fun UserEmailScreenLightPreview() {
    // An empty initial email gives a disabled send button and no clear icon.
    UserEmailScreenPreview(isLightTheme = true, initialEmail = "")
}

@Preview(showSystemUi = true)
@Composable
private fun UserEmailScreenDarkPreview() {
    // The text equals initialEmail, so this preview shows the send button disabled.
    UserEmailScreenPreview(isLightTheme = false, initialEmail = "user@mail.example")
}

@Preview(showSystemUi = true)
@Composable
private fun UserEmailScreenLoadingPreview() {
    // Shows the disabled field and button with the spinner below them.
    UserEmailScreenPreview(isLightTheme = true, initialEmail = "user@mail.example", isLoading = true)
}

/**
 * The wide, short landscape device shows how the scrolling column behaves with little height.
 */
@Preview(
    showSystemUi = true,
    device = "spec:width=891dp,height=411dp,orientation=landscape"
)
@Composable
private fun UserEmailScreenLandscapePreview() {
    UserEmailScreenPreview(isLightTheme = true, initialEmail = "user@mail.example")
}

/**
 * Builds a context with the requested day or night mode and supplies it to the screen, with no-op
 * callbacks.
 */
@Composable
private fun UserEmailScreenPreview(
    isLightTheme: Boolean,
    initialEmail: String,
    isLoading: Boolean = false,
) {
    val baseContext = LocalContext.current
    val previewContext = remember(baseContext, isLightTheme) {
        val configuration = Configuration(baseContext.resources.configuration).apply {
            // Kotlin infix operators group left to right, so this clears the night-mode bits first
            // and then ORs in NIGHT_NO or NIGHT_YES. The other uiMode bits, such as the UI type,
            // stay unchanged.
            uiMode = uiMode and Configuration.UI_MODE_NIGHT_MASK.inv() or when {
                isLightTheme -> Configuration.UI_MODE_NIGHT_NO
                else -> Configuration.UI_MODE_NIGHT_YES
            }
        }
        // Wrapping in AppTheme lets theme attribute lookups resolve under the chosen day or night
        // configuration.
        ContextThemeWrapper(
            baseContext.createConfigurationContext(configuration),
            R.style.AppTheme
        )
    }

    // Composables inside that read LocalContext get the preview context instead of the base one.
    CompositionLocalProvider(LocalContext provides previewContext) {
        UserEmailScreen(
            initialEmail = initialEmail,
            isLoading = isLoading,
            onEmailChange = {},
            onSendVerificationEmailClick = {},
            onBackClick = {}
        )
    }
}
