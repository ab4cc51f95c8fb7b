/*
 * Builds a newsletter opt-in screen: a Scaffold with a pinned top bar that has a back button, a
 * scrollable column of benefit rows and an illustration, and a sign-up and a decline button
 * anchored to the bottom. Navigation is left to the caller, and each of the three actions only
 * invokes the lambda it was given. Theme colours are resolved once through getThemeColor and
 * reused for the bar, the body background, the text and the outline. Sign-up goes through
 * RegisterButton, which forwards a click only while its enabled flag is true.
 */
package com.fendebex.pulse.authentication.presentation.ui.screens.newsletter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTopAppBarState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fendebex.commons.R
import com.fendebex.commons.ui.fendebexScaffoldContentWindowInsets
import com.fendebex.commons.ui.FendebexTopAppBarDefaults
import com.fendebex.commons.ui.FendebexScrollableTopAppBar
import com.fendebex.commons.ui.FendebexTopAppBarNavigationType
import com.fendebex.commons.ui.FendebexTopAppBarVariant
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.commons.util.SystembarUtils
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor

/**
 * Stateless apart from a local toggle, so callers decide what back, sign-up and decline do.
 */
@Composable
fun NewsLetterScreen(
    onSignUpClick: () -> Unit,
    onNoThanksClick: () -> Unit,
    onBackClicked: () -> Unit
) {
    var state by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val themeSbColorText = getThemeColor(R.attr.SBTextColor)

    // When the context is not a ComponentActivity the function returns before emitting any UI, so
    // nothing is drawn and the system bars are left untouched.
    val activity = context as? ComponentActivity ?: return

    // Called directly during composition rather than inside an effect, so it runs again on every
    // recomposition of this screen.
    SystembarUtils.applyThemeAwareSystemBars(activity, false)
    val containerColor = getThemeColor(R.attr.neutral100)
    // Arguments are positional: container, neutral300 and the theme text colour. The same
    // containerColor also fills the Scaffold and the Box, so the bar and the body share one
    // background.
    val topAppBarColors = FendebexTopAppBarDefaults.colors(
        containerColor,
        getThemeColor(R.attr.neutral300),
        themeSbColorText
    )

    // State to keep track of the scroll position
    val topAppBarState = rememberTopAppBarState()
    // With the pinned behaviour the bar never scrolls away. topAppBarState only records how far
    // the content has scrolled under it, which the bar can use for its appearance.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior(topAppBarState)
    val nestedScrollConnection =
        scrollBehavior.nestedScrollConnection

    // The Scaffold takes its insets from the shared helper instead of the Material defaults, so
    // inner padding matches other screens built with it.
    val contentWindowInsets = fendebexScaffoldContentWindowInsets()

    // nestedScroll has to sit on an ancestor of the scrolling Column so its scroll deltas reach
    // scrollBehavior. Without it the bar never sees the content move.
    Scaffold(
        modifier = Modifier.nestedScroll(nestedScrollConnection),
        topBar = {
            FendebexScrollableTopAppBar(
                title = stringResource(R.string.JOIN_OUR_NEWSLETTER_TITLE),
                variant = FendebexTopAppBarVariant.Medium,
                colors = topAppBarColors,
                scrollBehavior = scrollBehavior,
                navigationType = FendebexTopAppBarNavigationType.Back,
                onNavigationClick = onBackClicked
            )
        },
        containerColor = containerColor,
        contentWindowInsets = contentWindowInsets
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(containerColor)
                .padding(innerPadding)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp) // Horizontal padding for the entire screen
        ) {
            // Holds the scrollable content. The button Column is a later child of the same Box, so
            // it is drawn on top of this one wherever the two overlap.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = 16.dp, bottom = 16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The first row's text begins 48dp below the top of the padded Box: 16dp column
                // padding, plus this 16dp spacer, plus 16dp row padding.
                Spacer(modifier = Modifier.height(16.dp))

                // Newsletter benefits, each shown with a check icon
                val checkboxes = listOf(
                    R.string.LOGIN_CONTACT_CONSENT_REASON_UPDATES,
                    R.string.LOGIN_CONTACT_CONSENT_REASON_TIPS,
                    R.string.LOGIN_CONTACT_CONSENT_REASON_DISCOUNTS,
                    R.string.LOGIN_CONTACT_CONSENT_REASON_FEEDBACK
                )
                // Only the first row gets 16dp of top padding. Every later row gets 14dp, which
                // keeps the gaps between rows even.
                checkboxes.forEachIndexed { index, label ->
                    Row(
                        modifier = Modifier.padding(top = if (index == 0) 16.dp else 14.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null contentDescription makes the check mark decorative for
                        // accessibility services, so only the label beside it is announced.
                        Icon(
                            painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_purple_check),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = colorResource(id = R.color.defaultHighlightColorDark)
                        )
                        // Fixed 14dp gap between the 20dp icon and its label.
                        Spacer(modifier = Modifier.width(14.dp))
                        Text(
                            text = stringResource(id = label),
                            color = themeSbColorText,
                            fontSize = FendebexTypography.titleLarge.fontSize,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fendebexFontFamily
                        )
                    }
                }
                // Fixed 140dp gap before the illustration, which scrolls with the rows.
                // CenterHorizontally overrides the column's Start alignment for this child only.
                Spacer(modifier = Modifier.height(140.dp))
                Image(
                    painter = painterResource(id = com.fendebex.pulse.R.drawable.ic_newsletter),
                    contentDescription = "Newsletter Illustration",
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }

            // Anchored to the bottom centre of the Box, outside the scroll, so the buttons stay
            // fixed while the list moves. Its own 16dp padding plus the 50dp spacer below puts the
            // last button 66dp above the inset-padded bottom edge.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Sign-up button; toggles the state before forwarding the click
                RegisterButton(
                    onClick = {
                        state = !state
                        onSignUpClick()
                    },
                    isButtonEnabled = true
                )

                // Vertical gap between the filled sign-up button and the outlined decline button.
                Spacer(modifier = Modifier.height(18.dp))

                // "No thanks" button
                OutlinedButton(
                    onClick = onNoThanksClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp),
                    shape = RoundedCornerShape(50),
                    border = BorderStroke(1.dp, themeSbColorText) // Thin outline in the theme text color
                ) {
                    // Styled with the theme text colour to match the outline, so the decline
                    // action reads as secondary to the filled sign-up button.
                    Text(
                        text = stringResource(R.string.SHOULD_REMIND_PRACTICE_OVERLAY_DISSMISS_TITLE),
                        style = TextStyle(
                            color = themeSbColorText,
                            fontSize = FendebexTypography.body.fontSize,
                            fontWeight = FontWeight.Normal,
                            fontFamily = fendebexFontFamily
                        )
                    )
                }
                // Adds to the column's 16dp bottom padding to lift both buttons off the bottom
                // edge.
                Spacer(modifier = Modifier.height(50.dp))
            }
        }
    }
}


/**
 * Thin wrapper that fixes the text and the accent colour. Its enabled state is emulated, not
 * passed on: the click is dropped and the text colour changes, but the accent colour stays the
 * same.
 */
@Composable
fun RegisterButton(
    onClick: () -> Unit,
    isButtonEnabled: Boolean
) {
    val purpleColor = colorResource(id = R.color.defaultHighlightColorLight)

    // With isButtonEnabled false, a tap still reaches RoundedMaterialButton but onClick is never
    // called, and the label uses the theme's SBTextColor instead of white.
    RoundedMaterialButton(
        text = stringResource(R.string.SIGN_UP),
        onClick = { if (isButtonEnabled) onClick() },
        accentColor = purpleColor,
        textColor = if (isButtonEnabled) Color.White else getThemeColor(R.attr.SBTextColor)
    )
}
