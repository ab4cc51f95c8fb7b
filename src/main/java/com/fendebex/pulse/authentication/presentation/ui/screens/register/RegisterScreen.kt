/*
 * Builds the registration screen in Jetpack Compose and holds the first name, email and password
 * in remembered state. Pressing the button runs one chain of checks. The first failed check writes
 * a title and message resource id into shared state and raises the error flag, and a dialog then
 * reads that state. When every check passes, the three raw strings go to onRegister. The file also
 * holds three helpers: a button whose label depends on the loading flag, a resolver that turns a
 * theme attribute into a color, and an AlertDialog wrapper with an optional icon and an optional
 * second button.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.register

import android.app.Activity
import android.content.ContextWrapper
import android.util.Log
import android.util.TypedValue
import androidx.activity.compose.BackHandler
import androidx.annotation.AttrRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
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

//Defines the main registration screen of the app.
@Composable
fun RegisterScreen(
    isLoading: Boolean? = false,
    onErrorDismiss: (() -> Unit)? = null,
    controller: NavHostController? = null,
    onRegister: ((firstName: String, email: String, password: String) -> Unit)? = null,
    onBackClick: (() -> Unit)? = null
) {
    // This runs on every composition and recomposition of this function, so it can log many times
    // while the user types.
    Log.d("MC_", "RegisterScreen Composable is being called")

    // remember keeps these values across recompositions but not across configuration changes or
    // process death, because it is not rememberSaveable.
    val firstName = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }

    // The cast below finds the Activity when the context is one directly or wraps one a single
    // level deep; deeper wrapping gives null, and the system bar call is then skipped.
    val context = LocalContext.current
    //Resolve the hosting Activity, also when the context is a wrapper around it
    val specificContext = context as? Activity ?: (context as? ContextWrapper)?.baseContext as? Activity

    // The dialog shows only while this flag is true; the validation branches set it and both
    // dialog callbacks clear it.
    val showErrorDialog = remember { mutableStateOf(false) }
    // These starting ids are overwritten by the failing branch before the dialog is first shown,
    // so they only matter if the flag is set elsewhere.
    val errorTitle = remember { mutableStateOf(R.string.EMAIL_MISSING) }
    val errorMessage = remember { mutableStateOf(R.string.ENTER_VALID_EMAIL) }
    // The shown code never changes this icon, so every validation error uses the same drawable.
    val errorIcon = remember { mutableStateOf(R.drawable.ic_error_white) }

    // This runs during composition, so it is applied again on every recomposition, not once.
    specificContext?.let {
        SystembarUtils.applyThemeAwareSystemBars(it, false)
    }

    // Because enabled is false this handler does not intercept system back, so popBackStack here
    // never runs and the default back handling applies.
    BackHandler(enabled = false) {
        controller?.popBackStack()
    }

//Retrieves a theme-aware color from your app's theme using an attribute resource ID
    val themeSurfaceColor = getThemeColor(R.attr.neutral100)
    // The surface color is used for the container, the scrolled container and the column
    // background, so all three match; the on-surface color is used only for the title.
    val themeOnSurfaceColor = getThemeColor(R.attr.neutral900)
    val topBarColors = FendebexTopAppBarDefaults.colors(
        containerColor = themeSurfaceColor,
        scrolledContainerColor = themeSurfaceColor,
        titleColor = themeOnSurfaceColor,
    )

    // The back arrow first pops the navigation stack and then calls onBackClick; with a null
    // controller only the callback runs.
    Scaffold(
        topBar = {
            FendebexTopAppBar(
                title = stringResource(R.string.REGISTRATION_HEADER_TITLE),
                variant = FendebexTopAppBarVariant.Medium,
                colors = topBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = {
                    controller?.popBackStack()
                    onBackClick?.invoke()
                }
            )
        },
        containerColor = themeSurfaceColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()

    ) { paddingValues ->

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(themeSurfaceColor)
                .padding(paddingValues)
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The TOP, CENTER and BOTTOM positions, with the LARGE corner style, let the three
            // fields render as one rounded group; the 2dp spacers leave thin gaps between them.
            CustomTextField(
                value = firstName.value,
                onValueChange = { firstName.value = it },
                label = stringResource(R.string.USER_REGISTRATION_FIRST_NAME_PLACEHOLDER),
                fieldPosition = CustomTextFieldPosition.TOP,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                keyboardType = KeyboardType.Text
            )

            Spacer(modifier = Modifier.height(2.dp))

            // Each field writes straight into its remembered state on every change, so the values
            // read in the button click are always current.
            CustomTextField(
                value = email.value,
                onValueChange = { email.value = it },
                label = stringResource(R.string.USER_LOGIN_EMAIL_FIELD_TITLE),
                fieldPosition = CustomTextFieldPosition.CENTER,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                keyboardType = KeyboardType.Email
            )

            Spacer(modifier = Modifier.height(2.dp))

            // isPassword is set only on this field, together with the Password keyboard type.
            CustomTextField(
                value = password.value,
                onValueChange = { password.value = it },
                label = stringResource(R.string.USER_REGISTER_PASSWORD_6_CHAR_FIELD_TITLE),
                fieldPosition = CustomTextFieldPosition.BOTTOM,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                isPassword = true,
                keyboardType = KeyboardType.Password
            )


            Spacer(modifier = Modifier.height(24.dp))

            // The branches are checked top to bottom and only the first failure is reported. For
            // example, an empty name with the email "abc" shows only the first-name error; once a
            // name is entered, "abc" is non-empty but fails checkEmail and gives the
            // invalid-format error.
            RegisterButton(
                onClick = {
                    when {
                        firstName.value.isEmpty() -> {
                            errorTitle.value = R.string.FIRST_NAME_MISSING_TITLE
                            errorMessage.value = R.string.FIRST_NAME_MISSING_DESCRIPTION
                            showErrorDialog.value = true
                        }
                        email.value.isEmpty() -> {
                            errorTitle.value = R.string.EMAIL_MISSING
                            errorMessage.value = R.string.ENTER_VALID_EMAIL
                            showErrorDialog.value = true
                        }
                        !StringUtils.checkEmail(email.value) -> {
                            errorTitle.value = R.string.INVALID_EMAIL_FORMAT
                            errorMessage.value = R.string.INVALID_EMAIL_FORMAT_DESC
                            showErrorDialog.value = true
                        }
                        password.value.isEmpty() -> {
                            errorTitle.value = R.string.PASSWORD_MISSING_TITLE
                            errorMessage.value = R.string.MISSING_PASSWORD_DESCRIPTION
                            showErrorDialog.value = true
                        }
                        // An empty password is caught by the branch above, so tooShort only ever
                        // sees non-empty input.
                        StringUtils.tooShort(password.value) -> {
                            errorTitle.value = R.string.PASSWORD_TOO_SHORT_TITLE
                            errorMessage.value = R.string.PASSWORD_TOO_SHOT_DESCRIPTION
                            showErrorDialog.value = true
                        }
                        else -> {
                            // The values are passed untrimmed, so a name made only of spaces
                            // passes isEmpty and reaches onRegister.
                            onRegister?.invoke(firstName.value, email.value, password.value)
                        }
                    }
                },
                isLoading = isLoading ?: false
            )

//ErrorDialog: Uses BasicMaterialDialogWithCompose to show a shared error dialog
            if (showErrorDialog.value) {
                // The acknowledge action clears the flag and calls onErrorDismiss, while any other
                // dismissal only clears the flag; the title and message are resolved from the ids
                // stored by the failing branch.
                BasicMaterialDialogWithCompose(
                    title = stringResource(errorTitle.value),
                    message = stringResource(errorMessage.value),
                    iconRes = errorIcon.value,
                    action1Text = stringResource(R.string.GENERAL_ACKNOWLEDGE),
                    onAction1Click = {
                        showErrorDialog.value = false
                        onErrorDismiss?.invoke()
                    },
                    onDismiss = {
                        showErrorDialog.value = false
                    },
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

//Function that shows a simple styled button to start user registration.
@Composable
fun RegisterButton(
    onClick: () -> Unit,
    isLoading: Boolean
) {
    // These colors come from fixed resources rather than the theme; white is used for both the
    // label and the progress indicator.
    val backgroundColor = colorResource(id = R.color.defaultHighlightColorLight)
    val contentColor = Color.White
    // While loading, the label switches to the registering text and the flag is also passed to the
    // button itself.
    RoundedMaterialButton(
        text = stringResource(
            id = if (isLoading) R.string.USER_SETUP_NEXT_BUTTON_REGISTERING_TITLE
            else R.string.USER_SETUP_BUTTON_TITLE_REGISTER
        ),
        onClick = onClick,
        accentColor = backgroundColor,
        textColor = contentColor,
        isLoading = isLoading,
        progressColor = contentColor,
    )
}

/**
 * Resolves a theme attribute, following references, and wraps the int in TypedValue.data as an
 * ARGB Color. The boolean result of resolveAttribute is ignored: if the attribute is missing, data
 * keeps its default of 0, which gives fully transparent Color(0). The result is only a real color
 * when the attribute resolves to a plain color value. A new TypedValue is created on every call.
 */
@Composable
fun getThemeColor(@AttrRes attr: Int): Color {
    val context = LocalContext.current
    val typedValue = TypedValue()
    context.theme.resolveAttribute(attr, typedValue, true)
    return Color(typedValue.data)
}

/**
 * Wraps AlertDialog so that onDismiss runs after either button and on an outside tap; the confirm
 * button calls onAction1Click before onDismiss. The second button appears only when dismissText is
 * non-null, and null title, message or confirm text render as empty strings.
 */
@Composable
fun BasicMaterialDialog(
    title: String?,
    message: String?,
    iconRes: Int? = null,
    confirmText: String?,
    dismissText: String? = null,
    textColor: Color = Color.Unspecified,
    onDismiss: () -> Unit,
    onAction1Click: () -> Unit,
    onNegativeClick: (() -> Unit)? = null,
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
            TextButton(onClick = {
                onAction1Click()
                onDismiss()
            }) {
                Text(text = confirmText ?: "", color = textColor)
            }
        },
        dismissButton = {
            if (dismissText != null) {
                TextButton(onClick = {
                    onNegativeClick?.invoke()
                    onDismiss()
                }) {
                    Text(text = dismissText)
                }
            }
        },
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With an icon, a 24dp image and an 8dp gap come before the bold title; without
                // one, the title starts at the row edge.
                if (iconRes != null) {
                    Image(
                        painter = painterResource(iconRes),
                        contentDescription = "Dialog Icon",
                        modifier = Modifier.size(24.dp)
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(text = title ?: "", fontWeight = FontWeight.Bold)
            }
        },
        text = {
            Text(text = message ?: "")
        }
    )
}
