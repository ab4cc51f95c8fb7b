/*
 * Shows a forgot-password form with an email field, a submit button and an error dialog, inside a
 * scaffold whose top bar navigates back. ForgotPasswordScreen keeps the typed text, the dialog's
 * visibility and the dialog's title, message and icon resource ids in remembered Compose state.
 * The button's click checks the text and then either fills that state and opens the dialog or
 * passes the text to onSubmit. LoginButton only turns the caller's loading flag into the button's
 * label and progress display. Each optional callback or navController is skipped through a safe
 * call when it is null.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.forgot_password

import android.app.Activity
import android.content.ContextWrapper
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.fendebex.commons.R
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.CustomTextFieldGroupCornerStyle
import com.fendebex.commons.ui.CustomTextFieldPosition
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.BasicMaterialDialogWithCompose
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

@Composable
fun ForgotPasswordScreen(
    isLoading: Boolean? = false,
    email: String = "",
    onAcknowledged: (() -> Unit)? = null,
    navController: NavHostController? = null,
    onSubmit: ((String) -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    // This runs on every recomposition, so it logs again each time state changes, for example on
    // each keystroke.
    Log.d("MC_", "ForgotPassword Composable is being called")
    // The email argument only seeds the field on first composition. remember has no key, so a
    // later, different email argument does not overwrite what the user typed.
    var text by remember { mutableStateOf(email) }
    val context = LocalContext.current
    // Only one ContextWrapper level is unwrapped. If the context neither is an Activity nor
    // directly wraps one, localActivity is null and the system bar styling below is skipped.
    val localActivity = context as? Activity ?: (context as? ContextWrapper)?.baseContext as? Activity
    var showDialog by remember { mutableStateOf(false) }
    // Resource ids are stored instead of resolved strings, so the dialog calls stringResource when
    // it is shown. These defaults match the empty-email case.
    var titleText by remember { mutableStateOf(R.string.EMAIL_MISSING) }
    var messageText by remember { mutableStateOf(R.string.ENTER_VALID_EMAIL) }
    var errorIconRes by remember { mutableStateOf(R.drawable.ic_error_white) }

    // This is called directly in the composable body, not in an effect, so it runs again on every
    // recomposition.
    localActivity?.let {
        SystembarUtils.applyThemeAwareSystemBars(it, shouldHideNavigationBar = false)
    }
    BackHandler(enabled = false) {
        navController?.popBackStack()
    }
    val backgroundColor = getThemeColor(R.attr.neutral100)
    val topBarColors = FendebexTopAppBarDefaults.colors(
        backgroundColor,
        backgroundColor,
        getThemeColor(R.attr.neutral900)
    )
    val contentWindowInsets = fendebexScaffoldContentWindowInsets()

    // The top bar's navigation click first pops navController's back stack and then calls onBack.
    // When both are supplied, both run.
    Scaffold(
        containerColor = backgroundColor,
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.USER_LOGIN_FORGOT_PASSWORD_BUTTON_TITLE),
                variant = FendebexTopAppBarVariant.Medium,
                colors = topBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = {
                    navController?.popBackStack()
                    onBack?.invoke()
                }
            )
        },
        contentWindowInsets = contentWindowInsets
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(color = backgroundColor)
                .padding(paddingValues = paddingValues)
                .navigationBarsPadding()
                .padding(all = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Each change writes text, which recomposes the screen and feeds the new value back
            // into the field.
            CustomTextField(
                value = text,
                onValueChange = {
                    text = it
                },
                label = stringResource(R.string.USER_LOGIN_EMAIL_FIELD_TITLE),
                fieldPosition = CustomTextFieldPosition.SINGLE,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                keyboardType = KeyboardType.Email
            )
            Spacer(modifier = Modifier.height(32.dp))
            // Login Button
            LoginButton(
                onClick = {
                    if (text.isEmpty()) {
                        // Missing email
                        titleText = R.string.EMAIL_MISSING
                        // The empty check comes before the format check, so "" shows EMAIL_MISSING
                        // rather than INVALID_EMAIL_FORMAT. The icon is reset in each branch even
                        // though both branches use the same drawable.
                        messageText = R.string.ENTER_VALID_EMAIL
                        errorIconRes = R.drawable.ic_error_white
                        showDialog = true
                    } else if (!StringUtils.checkEmail(text)) {
                        // Invalid email format
                        titleText = R.string.INVALID_EMAIL_FORMAT
                        // This branch covers any non-empty text that StringUtils.checkEmail
                        // rejects. It reuses the same dialog by swapping only the resource ids.
                        messageText = R.string.INVALID_EMAIL_FORMAT_DESC
                        errorIconRes = R.drawable.ic_error_white
                        showDialog = true
                    } else {
                        // The text is passed exactly as typed, without trimming, and no dialog
                        // opens. The button shows the sending state only once the caller sets
                        // isLoading to true.
                        onSubmit?.invoke(text)
                    }
                },
                isSending = isLoading ?: false
            )

            // The dialog exists only while showDialog is true. Acknowledging clears the flag and
            // calls onAcknowledged, but a plain dismiss only clears it. So onAcknowledged fires
            // only after an explicit acknowledgement of a validation error.
            if (showDialog) {
                BasicMaterialDialogWithCompose(
                    title = stringResource(titleText),
                    message = stringResource(messageText),
                    iconRes = errorIconRes,
                    action1Text = stringResource(R.string.GENERAL_ACKNOWLEDGE),
                    onAction1Click = {
                        showDialog = false
                        onAcknowledged?.invoke()
                    },
                    onDismiss = {
                        showDialog = false
                    }
                )
            }
        }
    }
}

/**
 * The screen passes isLoading ?: false, so a null loading flag shows the normal label.
 */
@Composable
fun LoginButton(
    onClick: () -> Unit,
    isSending: Boolean
) {
    // isSending drives both the label text and the button's isLoading, so the sending label and
    // the progress display always change together.
    RoundedMaterialButton(
        onClick = onClick,
        text = if (isSending) {
            stringResource(R.string.FORGOT_PASSWORD_SENDING_EMAIL)
        } else {
            stringResource(R.string.USER_FORGOT_PASSWORD_BUTTON_TITLE)
        },
        isLoading = isSending,
        accentColor = colorResource(id = R.color.defaultHighlightColorLight),
        progressColor = Color.White,
        textColor = Color.White
    )
}
