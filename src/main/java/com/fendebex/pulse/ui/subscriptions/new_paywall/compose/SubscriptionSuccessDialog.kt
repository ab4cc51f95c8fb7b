/*
 * Shows a full-screen dialog in which a rounded card slides up to confirm a subscription, with a
 * hero image, a title, a subtitle and one action button. The user's registration status drives its
 * behaviour. Registered users can dismiss it by back press, outside tap or the button, and the
 * button opens MainActivity. Unregistered users cannot dismiss it, and the button opens
 * UserActivity in a new task. Visibility comes from the caller's visible flag when one is given,
 * otherwise from internal state. A MutableTransitionState runs the slide, and a launched effect
 * calls onDismiss once the slide-out has settled.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import android.app.Activity
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fendebex.commons.R
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.base.App
import com.fendebex.pulse.ui.metronome.MainActivity
import com.fendebex.pulse.ui.user.UserActivity
import com.fendebex.user.utils.ParseUserUtils

/**
 * Subscription Success Dialog for subscribed users.
 * This composable displays a slide-up dialog with success message and description.
 */
@Composable
fun SubscriptionSuccessDialog(
        activity: Activity,
        visible: Boolean? = null,
        onDismiss: () -> Unit = {},
        isRegistered: Boolean? = ParseUserUtils().isRegistered(),
) {
    // Shared by the Surface below, so the card's corners are rounded by 28dp.
    val shape = RoundedCornerShape(28.dp)

    // Manage visibility state - use provided state or manage internally
    var internalVisible by remember { mutableStateOf(true) }
    // A non-null visible overrides the internal flag. In that case, setting internalVisible to
    // false has no visible effect, and only the caller's reaction to onDismiss can hide the
    // dialog.
    val shouldShow = visible ?: internalVisible
    // The default parameter value is evaluated on each call, so this fallback query runs only when
    // a caller passes null explicitly. The resolved value gates every dismissal path below.
    val currentIsRegistered = isRegistered ?: ParseUserUtils().isRegistered()

    // Returning before the Dialog call takes the whole window out of composition at once, with no
    // exit animation.
    if (!shouldShow) return

    // Full-screen Dialog with custom animated content
    Dialog(
            onDismissRequest = {
                val canDismiss = currentIsRegistered
                if (canDismiss) {
                    // This path is taken for back press or a platform outside-touch. It skips the
                    // slide-out and removes the dialog immediately, unless the caller controls
                    // visibility through visible.
                    internalVisible = false
                    onDismiss()
                }
            },
            properties =
                    DialogProperties(
                            dismissOnBackPress = currentIsRegistered,
                            dismissOnClickOutside = currentIsRegistered,
                            usePlatformDefaultWidth = false,
                            decorFitsSystemWindows = false
                    )
    ) {
        // Handle animation state
        val visibleState = remember { MutableTransitionState(false) }

        // The transition state starts hidden, so setting the target here makes the card slide in
        // on first show rather than appear already in place.
        LaunchedEffect(shouldShow) { visibleState.targetState = shouldShow }

        // Close dialog after slide-out animation finished
        LaunchedEffect(visibleState.isIdle, visibleState.currentState) {
            // This block reads the live transition state, not the captured keys. It reports
            // dismissal only when no animation is running and the card is fully hidden, which is
            // the end of the slide-out started by requestClose.
            if (visibleState.isIdle && !visibleState.currentState) {
                internalVisible = false
                onDismiss()
            }
        }

        // Only flips the animation target. The actual hide and onDismiss call happen in the effect
        // above, once the exit animation finishes, so a tap on the backdrop always plays the
        // slide-out first.
        val requestClose = {
            if (currentIsRegistered) {
                visibleState.targetState = false
            }
        }

        // Full-screen transparent Box with click-to-dismiss
        val interactionSource = remember { MutableInteractionSource() }
        // Fills the whole dialog window as a transparent backdrop. Taps on it close the dialog
        // only when the user is registered; indication is null, so no ripple is drawn over the
        // screen.
        Box(
                modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Transparent)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                requestClose()
                            },
                            enabled = currentIsRegistered
                        ),
                contentAlignment = Alignment.Center
        ) {
            // Animated dialog content
            AnimatedVisibility(
                    visibleState = visibleState,
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
                    label = "paywall-slide-up"
            ) {
                // Spans the width minus 32dp on each side and takes only the height its content
                // needs. The Box centers it vertically.
                Surface(
                        modifier =
                                Modifier
                                        .fillMaxWidth()
                                        .wrapContentHeight()
                                        .padding(horizontal = 32.dp),
                        shape = shape,
                        color = getThemeColor(com.fendebex.commons.R.attr.neutral200)
                ) {
                    // Vertical scrolling keeps the button reachable when the image, title and a
                    // long unregistered subtitle together exceed the screen height.
                    Column(
                            modifier =
                                    Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)
                    ) {
                        // Hero image
                        Image(
                                painter = painterResource(id = com.fendebex.pulse.R.drawable.abstract_music_rock_bw),
                                contentDescription = null,
                                modifier = Modifier.fillMaxWidth().height(210.dp),
                                contentScale = ContentScale.Crop
                        )

                        // Adds 24dp of space between the hero image and the title.
                        Spacer(modifier = Modifier.height(24.dp))

                        // Title
                        val title = App.instance().getString(R.string.WELCOME_TO_PLUS_TITLE)

                        // The title comes from the application instance rather than the
                        // composition context. Its size follows the app's extra-large title style,
                        // centered and bold.
                        Text(
                                text = title,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                                style =
                                        androidx.compose.ui.text.TextStyle(
                                                color =
                                                        getThemeColor(
                                                                com.fendebex.commons.R.attr.neutral900
                                                        ),
                                                fontSize = FendebexTypography.titleExtraLarge.fontSize,
                                                fontWeight = FontWeight.Bold,
                                                fontFamily = fendebexFontFamily,
                                                textAlign = TextAlign.Center
                                        )
                        )

                        Spacer(modifier = Modifier.height(16.dp))
                        // Subtitle
                        val safeContext = LocalContext.current
                        // This query re-resolves registration instead of using
                        // currentIsRegistered, but with the same fallback. Registered users see
                        // only the base subtitle. Others get the base text, a blank line and the
                        // appended text, for example "A" + "\n\n" + "B".
                        val subtitle = if (isRegistered ?: ParseUserUtils().isRegistered()) safeContext.getString(R.string.SUBSCRIPTION_SUCCESS_SUBTITLE_LOGIN_REGISTER)
                                       else safeContext.getString(R.string.SUBSCRIPTION_SUCCESS_SUBTITLE_LOGIN_REGISTER) + "\n\n" + safeContext.getString(R.string.SUBSCRIPTION_SUCCESS_SUBTITLE_APPEND);
                        Text(
                                text = subtitle,
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                                style =
                                        androidx.compose.ui.text.TextStyle(
                                                color = getThemeColor(com.fendebex.commons.R.attr.neutral900),
                                                fontSize = FendebexTypography.titleLarge.fontSize,
                                                fontWeight = FontWeight.Normal,
                                                fontFamily = fendebexFontFamily,
                                                textAlign = TextAlign.Center
                                        )
                        )

                        Spacer(modifier = Modifier.height(24.dp))

                        // Action button: open the app when registered, otherwise go to login/register
                        val accentColor = colorResource(R.color.defaultHighlightColorLight)
                        // Registration status decides the label here. It matches the branch taken
                        // by the click handler below, so the label describes where the button
                        // leads.
                        val buttonText = stringResource(if (isRegistered ?: ParseUserUtils().isRegistered()) R.string.EXPLORE_NOW else R.string.MAIN_SETTINGS_MENU_ITEM_LOGIN_REGISTER);
                        RoundedMaterialButton(
                                modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                                text = buttonText,
                                accentColor = accentColor,
                                textColor = Color.White,
                                onClick = {
                                    if (isRegistered ?: ParseUserUtils().isRegistered()) {
                                        // Registered branch: the new task flags clear the existing
                                        // back stack, so MainActivity becomes the only activity.
                                        // Finishing this activity as well leaves nothing to return
                                        // to.
                                        val intent = Intent(activity, MainActivity::class.java)
                                        intent.flags =
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        activity.startActivity(intent)
                                        activity.finish()
                                    } else {
                                        val appContext = App.instance().applicationContext
                                        // Unregistered branch: the action string and extras tell
                                        // UserActivity that it was opened after a purchase, with
                                        // back navigation disallowed and "restore_purchase" as the
                                        // entry point.
                                        val intent = Intent(activity, UserActivity::class.java)
                                        intent.flags =
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.action =
                                                "com.fendebex.pulse.LOGIN_OR_REGISTER_SCREEN_FROM_PURCHASE"
                                        intent.putExtra("allow_back", false)
                                        intent.putExtra(
                                                "com.fendebex.pulse.LOGIN_REGISTER_ENTRY_POINT",
                                                "restore_purchase"
                                        )
                                        // Starting from the application context works because
                                        // FLAG_ACTIVITY_NEW_TASK is set. Android requires that
                                        // flag when launching from a non-activity context.
                                        appContext.startActivity(intent)
                                        // Both branches finish the host activity and then mark the
                                        // dialog hidden and call onDismiss. Callers should expect
                                        // onDismiss to run after navigation has already started.
                                        activity.finish()
                                    }
                                    internalVisible = false
                                    onDismiss()

                                }
                        )
                    }
                }
            }
        }
    }
}
