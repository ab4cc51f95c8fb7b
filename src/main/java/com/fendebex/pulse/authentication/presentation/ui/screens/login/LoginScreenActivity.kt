/*
 * Renders a Compose login screen with email and password fields, a forgot-password link, a login
 * button and a Google sign-in button, and hands all real work to caller-supplied lambdas.
 * LoginScreen keeps the typed text, the error-dialog flag and the dialog's title, description and
 * icon resource ids as remembered state. The login click handler checks the input in a fixed
 * order. It either fills that state to show the dialog or forwards email and password to onLogin.
 * LoginButton picks its label from isNextStep, and getThemeColor turns theme attributes into the
 * Compose colors used for the bar, background and text.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.login

import android.app.Activity
import android.content.ContextWrapper
import android.util.Log
import android.util.TypedValue
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.fendebex.commons.R
import com.fendebex.commons.ui.CustomTextField
import com.fendebex.commons.ui.CustomTextFieldGroupCornerStyle
import com.fendebex.commons.ui.CustomTextFieldPosition
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.util.StringUtils
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.BasicMaterialDialogWithCompose
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps.GoogleSignInButton

/**
 * Every parameter is nullable with a default, so the screen can be built with no arguments; a
 * missing callback turns the matching action into a no-op rather than an error.
 */
@Composable
fun LoginScreen(
    isGoogleSignInEnabled: Boolean? = false,
    isNextStep: Boolean? = false,
    onErrorAcknowledged: (() -> Unit)? = null,
    navController: NavHostController? = null,
    onForgotPassword: ((String) -> Unit)? = null,
    onLogin: ((String, String) -> Unit)? = null,
    onGoogleSignIn: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
) {
    // The body reruns on each recomposition, so this logs on every state change, such as each
    // typed character, not only when the screen first appears.
    Log.d("MC_", "LoginScreen Composable is being called")
    // Plain remember keeps the text across recompositions but not across activity recreation, so
    // typed input is lost on a configuration change.
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var isPasswordVisible by remember { mutableStateOf(false) }
    // Get the current Activity
    val activity = LocalActivity.current
    // Provide a fallback Activity from the local context if LocalActivity is null
    val activityResolved = activity ?: ((LocalContext.current as? ContextWrapper)?.baseContext as? Activity)
    // These three ids are only read while showErrorDialog is true, and every validation failure
    // overwrites all three before setting the flag, so the initial values only matter as
    // placeholders.
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorTitle by remember { mutableStateOf(R.string.EMAIL_MISSING) }
    var errorDesc by remember { mutableStateOf(R.string.ENTER_VALID_EMAIL) }
    var errorIcon by remember { mutableStateOf(R.drawable.ic_error_white) }

    // Apply theme-aware system bar colors
    if (activityResolved != null) {
        // This runs directly in the composable body, so the system bar styling is reapplied on
        // every recomposition; it is skipped when neither LocalActivity nor the context's base
        // context yields an Activity.
        SystembarUtils.applyThemeAwareSystemBars(activityResolved, shouldHideNavigationBar = false)
    }
    // Keyed on navController so a new controller produces a new lambda; the trailing Unit makes
    // the lambda return Unit instead of popBackStack's Boolean.
    val softBackAction = remember(navController) {
        {
            navController?.popBackStack()
            Unit
        }
    }
    
    // With enabled set to false this handler never intercepts system back, so back presses fall
    // through to the next enabled handler or the activity's default behaviour.
    BackHandler(enabled = false, onBack = softBackAction)

    // Dynamic theme colors
    val appBarBgColor = getThemeColor(R.attr.neutral100)
    val glyphColor = getThemeColor(R.attr.neutral900)

    // The same background color is used for the bar, its scrolled state, the scaffold container
    // and the column, so the screen reads as one surface even when the bar scrolls.
    val appBarColors = FendebexTopAppBarDefaults.colors(
        containerColor = appBarBgColor,
        scrolledContainerColor = appBarBgColor,
        navigationIconColor = glyphColor
    )

    Scaffold(
        topBar = { FendebexTopAppBar(
                title = stringResource(R.string.LOGIN_HEADER_TITLE),
                variant = FendebexTopAppBarVariant.Medium,
                colors = appBarColors,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = remember(navController, onBack) {
                    {
                        // Both steps run when both are supplied: the controller pops first and
                        // then the caller's onBack is notified.
                        navController?.popBackStack()
                        onBack?.invoke()
                        Unit
                    }
                }
        )},
        containerColor = appBarBgColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets()
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(appBarBgColor)
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Email field
            CustomTextField(
                value = email,
                onValueChange = remember { { email = it } },
                label = stringResource(R.string.USER_LOGIN_EMAIL_FIELD_TITLE),
                fieldPosition = CustomTextFieldPosition.TOP,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                keyboardType = KeyboardType.Email
            )

            // The small gap visually joins the TOP and BOTTOM positioned fields into one grouped
            // block.
            Spacer(modifier = Modifier.height(2.dp))

            // Password field
            CustomTextField(
                value = password,
                onValueChange = remember { { password = it } },
                label = stringResource(R.string.USER_LOGIN_PASSWORD_FIELD_TITLE),
                fieldPosition = CustomTextFieldPosition.BOTTOM,
                fieldGroupCornerStyle = CustomTextFieldGroupCornerStyle.LARGE,
                fontFamily = fendebexFontFamily,
                isPassword = true,
                keyboardType = KeyboardType.Password
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Forgot password link
            Text(
                text = stringResource(R.string.USER_LOGIN_FORGOT_PASSWORD_BUTTON_TITLE),
                color = getThemeColor(R.attr.neutral800),
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(start = 16.dp)
                    .clickable(onClick = remember(onForgotPassword) { { onForgotPassword?.invoke(email.trim()); Unit } }),
                fontSize = FendebexTypography.body.fontSize,
                fontWeight = FontWeight.Normal,
                fontFamily = fendebexFontFamily
            )

            Spacer(Modifier.height(24.dp))

            // Login button
            LoginButton(
                remember(onLogin) {
                    onClick@{
                        // Input validation
                        if (email.isEmpty()){
                            errorTitle = R.string.EMAIL_MISSING
                            errorDesc = R.string.ENTER_VALID_EMAIL
                            errorIcon = R.drawable.ic_error_white
                            showErrorDialog = true
                            return@onClick
                        }

                        // Whether surrounding spaces or other edge cases pass depends entirely on
                        // StringUtils.checkEmail, since the raw field text is passed.
                        if(!StringUtils.checkEmail(email)){
                            errorTitle = R.string.INVALID_EMAIL_FORMAT
                            errorDesc = R.string.INVALID_EMAIL_FORMAT_DESC
                            errorIcon = R.drawable.ic_error_white
                            showErrorDialog = true
                            return@onClick
                        }

                        if(password.isEmpty()){
                            errorTitle = R.string.PASSWORD_MISSING_TITLE
                            errorDesc = R.string.MISSING_PASSWORD_DESCRIPTION
                            errorIcon = R.drawable.ic_error_white
                            showErrorDialog = true
                            return@onClick
                        }

                        if(password.length < 6){
                            errorTitle = R.string.PASSWORD_TOO_SHORT_TITLE
                            errorDesc = R.string.PASSWORD_TOO_SHOT_DESCRIPTION
                            errorIcon = R.drawable.ic_error_white
                            showErrorDialog = true
                            return@onClick
                        }
                        // Reached only when all four checks pass; the raw, untrimmed values are
                        // forwarded.
                        onLogin?.invoke(email, password)
                    }
                },
                isNextStep ?: false
            )

            // Show error dialog if needed
            if (showErrorDialog) {
                // Resource ids become strings only while the dialog is shown, so the text follows
                // the current locale at display time.
                val title = stringResource(id = errorTitle)
                val description = stringResource(id = errorDesc)

                // Both the button and a dismiss close the dialog, but only the acknowledge button
                // calls onErrorAcknowledged.
                BasicMaterialDialogWithCompose(
                    title = title,
                    message = description,
                    iconRes = errorIcon,
                    action1Text = stringResource(id = R.string.GENERAL_ACKNOWLEDGE),
                    onAction1Click = remember(onErrorAcknowledged) {
                        {
                            // The flag is cleared before the caller is notified, so the dialog
                            // closes even if the callback throws or navigates.
                            showErrorDialog = false
                            onErrorAcknowledged?.invoke()
                            Unit
                        }
                    },
                    onDismiss = remember { { showErrorDialog = false; Unit } }
                )
            }
            Spacer(Modifier.height(24.dp))

            // OR text
            Text(
                text = stringResource(R.string.GENERAL_DELIMITER_OR),
                color = getThemeColor(R.attr.SBTextColor),
                fontSize = FendebexTypography.body.fontSize
            )

            // The Google button below receives isGoogleSignInEnabled unchanged as its isLoading
            // argument, and its click only forwards to onGoogleSignIn when one is supplied.
            Spacer(Modifier.height(24.dp))

            // Google Sign-In button
            GoogleSignInButton(
                onClick = remember(onGoogleSignIn) { { onGoogleSignIn?.invoke(); Unit } },
                isLoading = isGoogleSignInEnabled
            )

            // Bottom spacing after the Google button, inside the navigation bar padding applied to
            // the column.
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Draws the primary action button. Its text switches to the setup "next" label when isNextStep is
 * true, and its background comes from a fixed color resource rather than a theme attribute, so it
 * does not change with the theme the way getThemeColor colors do.
 */
@Composable
fun LoginButton(
    onClick: () -> Unit,
    isNextStep: Boolean
) {
    // Highlight color resource used as the button background
    val defaultHighlightColor= colorResource(id = R.color.defaultHighlightColorLight)

    RoundedMaterialButton(
        text = stringResource(
            id = if (isNextStep)
                R.string.USER_SETUP_NEXT_BUTTON_LOGIN_TITLE
            else
                R.string.USER_LOGIN_BUTTON_TITLE
        ),
        onClick = onClick,
        accentColor = defaultHighlightColor,
        textColor = Color.White,
        iconTint = Color.White
    )
}

// Resolves a theme color attribute to a Compose color
@Composable
fun getThemeColor(attr: Int): Color {
    // Resolves a theme attribute to a Compose Color using the current context's theme. It reads
    // the value on every call and keeps no cache.
    val context = LocalContext.current
    val typedValue = TypedValue()
    // With resolveRefs true, an attribute that points to another attribute or resource is followed
    // to its final value; the Boolean result is ignored, so an unresolved attribute is handled
    // through the fields checked below.
    context.theme.resolveAttribute(attr, typedValue, true)
    
    // A nonzero resourceId means the value came from a color resource, such as an attribute set to
    // a color reference, so it is loaded through the resource system.
    return if (typedValue.resourceId != 0) {
        Color(ContextCompat.getColor(context, typedValue.resourceId))
    } else {
        // A color written inline in the theme has no resource id, and its ARGB value sits directly
        // in data, which Color accepts as is.
        when (typedValue.type) {
            TypedValue.TYPE_INT_COLOR_ARGB8,
            TypedValue.TYPE_INT_COLOR_RGB8,
            TypedValue.TYPE_INT_COLOR_ARGB4,
            TypedValue.TYPE_INT_COLOR_RGB4 -> Color(typedValue.data)
            else -> Color.Unspecified
        }
    }
}
