package com.fendebex.pulse.authentication.presentation.ui.screens.firstSteps

import androidx.compose.ui.text.font.FontFamily
import com.fendebex.commons.ui.fendebexFontFamily
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.navigation.compose.composable
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.fendebex.pulse.authentication.presentation.ui.screens.forgot_password.ForgotPasswordScreen
import com.fendebex.pulse.authentication.presentation.ui.screens.login.LoginScreen
import com.fendebex.pulse.authentication.presentation.ui.screens.register.RegisterScreen
import com.fendebex.pulse.utilities.google_signin.ParseGoogleUtils
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.navigation.NavHostController
import com.fendebex.commons.R
import com.fendebex.commons.ui.GeneralOutlinedButton
import com.fendebex.commons.ui.GeneralWhiteButton
import com.fendebex.commons.ui.FendebexTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.fendebexScreenHorizontalPadding
import com.fendebex.commons.ui.fendebexThemeColor
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.settings.device.fragments.utils.SettingsUrls

class FirstStepsToAuthenticateScreen : ComponentActivity() {

    val activity: Activity = this
    lateinit var googleSignInLauncher: ActivityResultLauncher<Intent>

    @Composable
    fun AuthenticationNavHost(startPoint: Int = 0) {
        // rememberNavController keeps the same back stack across recompositions.
        val navController = rememberNavController()
        // Start routes must match the composable route strings declared below exactly.
        var startDestination = "firstSteps"
        // START_POINT 1 opens the wearable flow and 2 the settings flow; 0 and any other value
        // stay on "firstSteps".
        when (startPoint) {
            1 -> startDestination = "firstStepsFromWearable"
            2 -> startDestination = "firstStepFromSettings"
        }
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            composable("firstSteps") {
                LoginRegisterScreen(
                    navController = navController,
                )
            }
            composable("login") {
                LoginScreen(
                    navController = navController,
                )
            }
            composable("firstStepsFromWearable") {
                LoginRegisterWithWearable(navController)
            }
            composable("firstStepFromSettings") {
                LoginRegisterFromSettings(navController)
            }
            composable("register") {
                RegisterScreen(
                    controller = navController,
                )
            }
            composable("forgotPassword") {
                ForgotPasswordScreen(
                    navController = navController,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as 0, which gives the default route.
        val startPointIntent = intent.getIntExtra("START_POINT", 0)
        // Registered in onCreate because AndroidX rejects registration once the activity is
        // started, and reading this lateinit field earlier throws. Every result, including a
        // cancellation or null data, goes straight to ParseGoogleUtils.
        googleSignInLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                ParseGoogleUtils.onActivityResult(result.resultCode, result.data)
            }
        setContent {
            AuthenticationNavHost(startPoint = startPointIntent)
        }
    }
}

/**
 * LoginRegisterScreen composable
 * Supports both full navigation and compact modal modes
 *
 * @param hasNavigation Whether to show navigation bar with title and back/close buttons
 * @param navController NavController for navigation actions (when hasNavigation=true)
 * @param onGoogleSignInClick Callback for Google Sign In button
 * @param onEmailRegisterClick Callback for Email Register button
 * @param onSkipClick Callback for Skip button
 * @param onEmailLoginClick Callback for Email Login button
 * @param isCloseNavigation true for close navigation (X), false for back navigation
 * @param onNavigationClick Custom callback for navigation button (back or close)
 * @param isEmailOnly Hides the skip button when true
 * @param isGoogleLoading True when the Google authentication flow is in progress
 * @param entryPoint Why the user is being prompted to create / log in to an account.
 *   Drives only the copy shown on the title and subtitle.
 */
@Composable
fun LoginRegisterScreen(
    hasNavigation: Boolean = true,
    navController: NavHostController? = null,
    onGoogleSignInClick: (() -> Unit)? = null,
    onEmailRegisterClick: (() -> Unit)? = null,
    onSkipClick: (() -> Unit)? = null,
    onEmailLoginClick: (() -> Unit)? = null,
    isCloseNavigation: Boolean = false,
    onNavigationClick: (() -> Unit)? = null,
    isEmailOnly: Boolean = false,
    isGoogleLoading: Boolean? = false,
    entryPoint: String = "default"
) {
    // Back handler is registered disabled when navigation is hidden
    if (!hasNavigation) {
        BackHandler(enabled = false) {
        }
    }

    // Outside a ComponentActivity nothing is drawn. The disabled back handler above is already
    // registered by then.
    val activity = LocalActivity.current as? ComponentActivity ?: return
    
    // Apply theme-aware system bars
    val isGrayBackground = hasNavigation && isCloseNavigation
    // Grey system bars are only used for the modal close variant; every other mode gets the
    // default. The call runs on each recomposition.
    SystembarUtils.applyThemeAwareSystemBars(activity, isGrayBackground)
    
    // Theme-aware colors for TopAppBar
    val navigationBackgroundColor = getThemeColor(R.attr.neutral100)
    
    val navigationTextColor = getThemeColor(R.attr.neutral900)

    val topBarColors =
        FendebexTopAppBarDefaults.colors(
            containerColor = navigationBackgroundColor,
            scrolledContainerColor = navigationBackgroundColor,
            navigationIconColor = navigationTextColor,
            titleColor = navigationTextColor,
            actionColor = navigationTextColor,
        )

    // Any unknown entryPoint, including the "default" value, falls back to the generic copy.
    val (titleRes, subtitleRes) = loginRegisterCopyFor(entryPoint)

    val spaceBetweenElements = dimensionResource(id = R.dimen.spacing_28dp)

    Scaffold(
        topBar = {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                FendebexTopAppBar(
                    title =  stringResource(titleRes),
                    variant = FendebexTopAppBarVariant.Medium,
                    colors = topBarColors,
                    navigationType = when {
                        !hasNavigation -> FendebexTopAppBarNavigationType.None
                        isCloseNavigation -> FendebexTopAppBarNavigationType.Close
                        else -> FendebexTopAppBarNavigationType.Back
                    },
                    onNavigationClick = if (hasNavigation) {
                        {
                            // The back stack is popped first and then the caller's callback runs.
                            // Both run when both are given; with no navController only the
                            // callback runs.
                            navController?.popBackStack()
                            onNavigationClick?.invoke()
                        }
                    } else {
                        // A null handler matches the None navigation type chosen above for
                        // hasNavigation = false.
                        null
                    }
                )
                // The negative offset moves the subtitle up toward the title without changing its
                // measured size, so the layout height stays the same.
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fendebexScreenHorizontalPadding()
                        .offset(y = (-5).dp),
                    text = stringResource(subtitleRes),
                    style = FendebexTypography.titleLargeNormal,
                    color = navigationTextColor,
                    textAlign = TextAlign.Start,
                )
            }
        },
        containerColor = navigationBackgroundColor,
        contentWindowInsets = fendebexScaffoldContentWindowInsets(),
    ) { innerPadding ->
        // Root background filling the whole window
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(navigationBackgroundColor)
                .padding(innerPadding)
        ) {
            // Column that takes ALL available height
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .fendebexScreenHorizontalPadding()
                    .verticalScroll(rememberScrollState())
                    .navigationBarsPadding()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // Main content section that hugs the bottom
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(spaceBetweenElements),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    GoogleSignInButton(onClick = { onGoogleSignInClick?.invoke() }, isLoading = isGoogleLoading)
                    EmailRegisterButton(onClick = { onEmailRegisterClick?.invoke() ?: navController?.navigate("register") })
                    EmailLoginButton(onClick = { onEmailLoginClick?.invoke() ?: navController?.navigate("login") })

                    // Skip button - only show when full navigation (back button) is shown, hidden for close navigation or emailOnly mode
                    if (!isCloseNavigation && !isEmailOnly && hasNavigation) {
                        // Skip only appears with full back navigation. The close modal and
                        // email-only mode both hide it.
                        SkipAuthButton(
                            color = navigationTextColor,
                            onClick = { onSkipClick?.invoke() })
                    }

                    TermsAndPrivacyText(
                        color = navigationTextColor,
                    )
                }
            }
        }
    }
}

/**
 * Maps the entry point to the title + subtitle copy shown on this screen.
 * Default / generic openings keep the generic copy; only the known entry
 * points get tailored copy.
 */
private fun loginRegisterCopyFor(entryPoint: String): Pair<Int, Int> = when (entryPoint) {
    "practice_tracking" ->
        R.string.LOGIN_SELECTION_TITLE_TRACK_YOUR_PRACTICE to
            R.string.LOGIN_SELECTION_SUBTITLE_TRACK_YOUR_PRACTICE
    "setup_wearable" ->
        R.string.LOGIN_SELECTION_TITLE_SETUP_WEARABLE to
            R.string.LOGIN_SELECTION_SUBTITLE_SETUP_WEARABLE
    "restore_purchase" ->
        R.string.LOGIN_SELECTION_TITLE_RESTORE_PLUS_SUBSCRIPTION to
            R.string.LOGIN_SELECTION_SUBTITLE_RESTORE_PLUS_SUBSCRIPTION
    "library" ->
        R.string.LOGIN_SELECTION_TITLE_BUILD_YOUR_LIBRARY to
            R.string.LOGIN_SELECTION_SUBTITLE_BUILD_YOUR_LIBRARY
    else -> // "default" and any unknown source
        R.string.LOGIN_SELECTION_TITLE_GET_MOST_OUT_FENDEBEX to
            R.string.LOGIN_SELECTION_SUBTITLE_CREATE_ACCOUNT_UNLOCK_FREE_FEATURES
}

/**
 * Structured text composition for Privacy Policy and Terms & Conditions
 */
@Composable
fun TermsAndPrivacyText(
    color: Color = getThemeColor(R.attr.neutral900),
) {
    val context = LocalContext.current
    // Each pushStringAnnotation is closed by the pop() after its styled text. The link annotations
    // therefore cover only the highlighted words, not the separators.
    val annotatedText = buildAnnotatedString {
        append(stringResource(R.string.TERMS_CONDITION_FIRST_PART))
        append(" ")
        pushStringAnnotation(tag = "privacy", annotation = SettingsUrls.PRIVACY_POLICY)
        withStyle(style = SpanStyle(
            color = color,
            fontSize = FendebexTypography.bodySmall.fontSize,
        )) {
            append(stringResource(R.string.LOGIN_SELECTION_HIGHLIGHT_PRIVACY_POLICY))
        }
        pop()
        append(" & ")
        pushStringAnnotation(tag = "terms", annotation = SettingsUrls.TERMS_OF_SERVICE)
        withStyle(style = SpanStyle(
            color = color,
            fontSize = FendebexTypography.bodySmall.fontSize,
        )) {
            append(stringResource(R.string.LOGIN_SELECTION_HIGHLIGHT_TERMS))
        }
        pop()
    }

    // A tap queries annotations at that exact character offset. Taps on plain text match nothing
    // and open nothing. The two link ranges do not overlap, so at most one URL is opened.
    ClickableText(
        text = annotatedText,
        modifier = Modifier.fillMaxWidth(),
        style = FendebexTypography.bodySmall.copy(
            color = color,
            textAlign = TextAlign.Center
        ),
        onClick = { offset ->
            annotatedText.getStringAnnotations(tag = "terms", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item))
                    // With no app able to handle the URL, startActivity throws. The user gets a
                    // toast instead of a crash.
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, R.string.GENERAL_ERROR_URL_REQUEST_TITLE, Toast.LENGTH_LONG).show()
                    }
                }
            annotatedText.getStringAnnotations(tag = "privacy", start = offset, end = offset)
                .firstOrNull()?.let { annotation ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(annotation.item))
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(context, R.string.GENERAL_ERROR_URL_REQUEST_TITLE, Toast.LENGTH_LONG).show()
                    }
                }
        }
    )
}

/**
 * Centralized Google Sign In button using the reusable GeneralWhiteButton component
 *
 * @param onClick Callback when authentication actually starts (not when loading UI shows)
 * @param isLoading True when the Google authentication flow is in progress
 */
@Composable
fun GoogleSignInButton(onClick: () -> Unit, isLoading: Boolean? = false) {
    val view = LocalView.current
    // This is null when the view tree has no lifecycle owner. The RESUMED checks then never pass,
    // so taps do nothing.
    val lifecycle = remember(view) {
        view.findViewTreeLifecycleOwner()?.lifecycle
    }

    // Tracks whether a sign-in launch has been requested and is pending
    val hasRequestedLoading = remember { mutableStateOf(false) }

    // Clear the pending request when the lifecycle pauses, stops or is destroyed
    DisposableEffect(lifecycle) {
        // Pausing, stopping or destroying clears a pending request. Otherwise a return to the
        // screen could show a stuck spinner or let onAuthReady start sign-in late.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY ->
                    hasRequestedLoading.value = false
                else -> { /* no-op */ }
            }
        }
        lifecycle?.addObserver(observer)
        // Runs when the lifecycle key changes or the button leaves composition. The observer is
        // detached from the old lifecycle and the pending flag is reset with it.
        onDispose {
            lifecycle?.removeObserver(observer)
            hasRequestedLoading.value = false
        }
    }

    // Loading shows if this button has a pending request or the caller reports one. A null
    // isLoading counts as not loading.
    val showLoading = hasRequestedLoading.value || isLoading == true

    // The label switches to a different string while loading, so the button text changes along
    // with the spinner.
    GeneralWhiteButton(
        text = stringResource(if (showLoading) R.string.USER_SETUP_NEXT_BUTTON_GOOGLE_TITLE else R.string.CONTINUE_WITH_GOOGLE),
        onClick = {
            if (!hasRequestedLoading.value && isLoading != true && lifecycle?.currentState == Lifecycle.State.RESUMED) {
                // A tap only marks the request as pending and shows loading. The real onClick
                // waits for onAuthReady, so the spinner appears before authentication starts. Taps
                // are ignored while a request is pending, while the caller reports loading, or
                // when the lifecycle is not RESUMED.
                hasRequestedLoading.value = true
            }
        },
        modifier = Modifier.fillMaxWidth(),
        painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_google_sign_in),
        color = Color.Unspecified,
        isLoading = showLoading,
        onLoadingAnimationFinished = {
            if (hasRequestedLoading.value) {
                // The flag is cleared before onClick so a repeated onAuthReady cannot start a
                // second flow. If the screen is no longer resumed, the pending request is dropped
                // rather than run later.
                hasRequestedLoading.value = false
                if (lifecycle?.currentState == Lifecycle.State.RESUMED) {
                    onClick()
                }
            }
        }
    )
}

/**
 * Centralized Email Register button using the reusable GeneralWhiteButton component
 */
@Composable
fun EmailRegisterButton(onClick: () -> Unit, isLoading: Boolean = false) {
    GeneralWhiteButton(
        text = stringResource(R.string.LOGIN_SELECTION_REGISTER_WITH_EMAIL),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_email_white),
        color = fendebexThemeColor(R.attr.neutral100),
        isLoading = isLoading
    )
}

/**
 * Centralized Email Login button using the reusable GeneralWhiteButton component
 */
@Composable
fun EmailLoginButton(onClick: () -> Unit, isLoading: Boolean = false) {
    GeneralWhiteButton(
        text = stringResource(R.string.LOGIN_SELECTION_LOGIN_WITH_EMAIL),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_email_white),
        color = fendebexThemeColor(R.attr.neutral100),
        isLoading = isLoading
    )
}

/**
 * Skip authentication button using reusable outlined button component
 */
@Composable
fun SkipAuthButton(color: Color = Color.White,
                   onClick: () -> Unit) {
    GeneralOutlinedButton(
        text = stringResource(R.string.LOGIN_SELECTION_SKIP),
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        textColor = color,
    )
}

/**
 * Changes the status and navigation bar color and the light system bar flags
 *
 * @param activity The activity containing the window
 * @param useLightIcons Whether to set the light status and navigation bar flags
 * @param color The color to set for the system bars (optional, uses neutral100 if null)
 */
@Composable
fun changeNavigationBarColor(
    activity: Activity,
    useLightIcons: Boolean,
    color: Color? = null
) {
    // Get neutral100 color from theme
    val typedValue = TypedValue()
    // resolveRefs is true, so a reference to a color resource leaves its id in resourceId. A color
    // written directly in the theme leaves resourceId at 0 and the ARGB value in data.
    activity.theme.resolveAttribute(R.attr.neutral100, typedValue, true)
    val themeColor = if (typedValue.resourceId != 0) {
        ContextCompat.getColor(activity, typedValue.resourceId)
    } else {
        typedValue.data // fallback to direct color value
    }
    // An explicit color always overrides the theme's neutral100.
    val backgroundColor = color?.toArgb() ?: themeColor

    // Set status and navigation bar colors
    setStatusBarColor(activity.window, backgroundColor)

    // Read-modify-write: only the two light-bar bits change and all other flags are kept. Setting
    // them asks for dark bar icons on a light background; clearing them restores light icons.
    activity.window.decorView.systemUiVisibility.let { flags ->
        activity.window.decorView.systemUiVisibility = if (useLightIcons) {
            (flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else {
            (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()) and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }
}

/**
 * Sets the status bar color with Android version compatibility
 */
private fun setStatusBarColor(window: Window, color: Int) {
    // From API 35 the window bar-color setters have no effect. The decor view background is
    // painted instead whenever insets are dispatched. This replaces any insets listener already
    // set on the decor view.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        window.decorView.setOnApplyWindowInsetsListener { v: View, insets: WindowInsets ->
            v.setBackgroundColor(color)
            // Insets are returned unchanged so child views still receive and apply them.
            insets
        }
    } else {
        @Suppress("DEPRECATION")
        window.statusBarColor = color
    }
    // Navigation bar color is set on every API level, unlike the status bar branch above.
    @Suppress("DEPRECATION")
    window.navigationBarColor = color
}

/** The app's font family, under the name the authentication screens' button labels use. */
fun getMyCustomFontFamily(): FontFamily = fendebexFontFamily
