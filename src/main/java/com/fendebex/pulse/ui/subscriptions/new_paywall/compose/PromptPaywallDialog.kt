/*
 * Shows a paywall offer as a modal card that slides up from below and fades in, with a header
 * image, a title, a subtitle and accept and decline buttons. Each text and the image uses a caller
 * override first, then data from the campaign or the paywall view model, then a default resource.
 * A MutableTransitionState drives the slide animation. Every way of closing (buttons, back press,
 * outside tap) only sets its target to hidden. A separate effect waits for the exit animation to
 * settle, then hides the dialog and calls onDismiss.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.compose

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.commons.ui.FendebexTypography
import com.fendebex.commons.ui.fendebexFontFamily
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header.getPaywallHeaderRes
import com.fendebex.pulse.ui.subscriptions.new_paywall.model.SubscriptionTitlesModel
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

/**
 * A slide-up modal dialog that shows a header image, title, subtitle
 * and accept/decline buttons inside a scrollable column.
 *
 * Notes:
 * - Both buttons run their callback and then animate the dialog out; [onDismiss]
 *   is called once the exit animation has finished.
 */
@Composable
fun PromptPaywallDialog(
    model: PaywallViewModel? = null,
    isVisible: Boolean? = null,
    onDismiss: () -> Unit = {},
    onAccept: () -> Unit = {},
    onDecline: () -> Unit = {},
    dismissOnBackPress: Boolean = false,
    dismissOnClickOutside: Boolean = false,
    campaign: MarketingCampaign?,
    @DrawableRes iconRes: Int? = null, // Set to any drawable to override the campaign header image
    title: String? = null, // Set to any title to override the default
    subtitle: String? = null, // Set to any subtitle to override the default
    acceptText: String? = null, // Set to any button text to override the default
    declineText: String? = null // Set to any button text to override the default
) {
    val context = LocalContext.current

    // Keyed on Unit, so the paywall load starts once when this composable enters composition; with
    // no model nothing is loaded.
    LaunchedEffect(Unit) {
        model?.loadPaywall(context)
    }

    val dialogShape = RoundedCornerShape(28.dp)

    // Internal visibility, used only when the caller passes no isVisible. A caller that passes
    // isVisible controls removal itself, since flipping this flag then changes nothing.
    var isDialogVisible by remember { mutableStateOf(true) }
    val isVisibleChecked = isVisible ?: isDialogVisible
    // When hidden, composition stops here and no Dialog is emitted, so every state and effect
    // below exists only while the dialog is visible.
    if (!isVisibleChecked) return

    // Starts at false so that setting the target to true below plays the enter animation instead
    // of showing the card already in place.
    val modalState = remember { MutableTransitionState(false) }

    // Because of the early return above, this effect only ever runs with true, which starts the
    // enter animation.
    LaunchedEffect(isVisibleChecked) {
        modalState.targetState = isVisibleChecked
    }

    // Keyed on both values so it re-runs as the transition progresses. It acts only when the
    // animation has stopped and the card is hidden, which is after the exit animation. Clearing
    // the flag then removes the dialog on the next recomposition.
    LaunchedEffect(modalState.isIdle, modalState.currentState) {
        if (modalState.isIdle && !modalState.currentState) {
            isDialogVisible = false
            onDismiss()
        }
    }

    // The header resource is recomputed only when the campaign instance changes; a null campaign
    // passes a null header image to the lookup.
    val bannerRes = remember(campaign) {
        getPaywallHeaderRes(campaign?.getPayWallHeaderImage(), isPrompt = true)
    }

    // Only starts the exit animation. The dialog is removed and onDismiss is called later, by the
    // effect that watches the transition state.
    fun dismissInternal() { modalState.targetState = false }

    // Back and outside presses arrive through onDismissRequest and go through the same animated
    // exit. Turning off the platform default width lets the inner Box span the whole window.
    Dialog(
        onDismissRequest = { dismissInternal() },
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Fills the whole dialog window so that, when outside-click dismissal is on, a tap on the
        // transparent area dismisses without a ripple.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Transparent)
                .then(
                    if (dismissOnClickOutside) Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { dismissInternal() } else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            // Slide-up/down content
            AnimatedVisibility(
                visibleState = modalState,
                enter = slideInVertically(initialOffsetY = { fullHeight -> fullHeight }) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = { fullHeight -> fullHeight }) + fadeOut(),
                label = "paywall-slide-up"
            ) {
                // Keeps a 32dp margin on both sides and no vertical padding; its height follows
                // its content.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 32.dp, vertical = 0.dp),
                    shape = dialogShape,
                    color = getThemeColor(com.fendebex.commons.R.attr.neutral200)
                ) {
                    // Scrolls so that the 210dp image, the texts and both buttons stay reachable
                    // on short screens or with large font settings.
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .padding(bottom = 24.dp)
                    ) {
                        // Header image: explicit override, otherwise the campaign header
                        val painter = iconRes ?: bannerRes

                        // Cropped to a fixed 210dp height, so header images of any aspect ratio
                        // fill the full width.
                        Image(
                            painter = painterResource(painter),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(210.dp),
                            contentScale = ContentScale.Crop
                        )

                        Spacer(Modifier.height(24.dp))

                        // Fallback order: explicit title, then the campaign's detail title, then
                        // the generic upgrade string.
                        val titleText = title
                            ?: campaign?.getSubscriptionDetailTitle2(context)
                            ?: stringResource(com.fendebex.commons.R.string.PROMO_PLUS_UPGRADE_YOUR_PRACTICE)

                        Text(
                            text = titleText,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            style = TextStyle(
                                color = getThemeColor(com.fendebex.commons.R.attr.neutral900),
                                fontSize = FendebexTypography.titleExtraLarge.fontSize,
                                fontWeight = FontWeight.Bold,
                                fontFamily = fendebexFontFamily,
                                textAlign = TextAlign.Center
                            )
                        )

                        Spacer(Modifier.height(16.dp))

                        // With no subtitle override, the text depends on whether the model reports
                        // trial eligibility. If there is neither an override nor a model,
                        // return@Surface ends the card content here, so the subtitle and both
                        // buttons are not drawn.
                        val subtitleText = subtitle ?: model?.let {
                            if (it.trialEligible) SubscriptionTitlesModel.paywallPromptSubtitleTrial(context, it)
                            else SubscriptionTitlesModel.paywallPromptSubtitleNoTrial(context, it)
                        } ?: return@Surface

                        Text(
                            text = subtitleText,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 20.dp),
                            style = TextStyle(
                                color = getThemeColor(com.fendebex.commons.R.attr.neutral900),
                                fontSize = FendebexTypography.titleLarge.fontSize,
                                fontWeight = FontWeight.Normal,
                                fontFamily = fendebexFontFamily,
                                textAlign = TextAlign.Center
                            )
                        )

                        // Buttons
                        Spacer(Modifier.height(24.dp))

                        // Runs onAccept before starting the exit, so the callback fires right away
                        // and onDismiss only after the card has slid out.
                        RoundedMaterialButton(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
                            text = acceptText ?: stringResource(com.fendebex.commons.R.string.CLAIM_OFFER_GENERAL),
                            onClick = { onAccept(); dismissInternal() },
                            textColor = Color.White
                        )

                        Spacer(Modifier.height(16.dp))

                        // Same order as the accept button: onDecline first, then the animated
                        // exit. The 40dp height is set before the horizontal padding, so the
                        // padding sits inside that height.
                        OutlinedButton(
                            onClick = { onDecline(); dismissInternal() },
                            modifier = Modifier.fillMaxWidth().height(40.dp).padding(horizontal = 20.dp),
                            shape = RoundedCornerShape(20.dp),
                            border = BorderStroke(1.dp, getThemeColor(com.fendebex.commons.R.attr.neutral900))
                        ) {
                            // Falls back to the generic decline string when no declineText is
                            // given.
                            Text(
                                text = declineText ?: stringResource(com.fendebex.commons.R.string.DECLINE_OFFER_GENERAL),
                                style = TextStyle(
                                    color = getThemeColor(com.fendebex.commons.R.attr.neutral900),
                                    fontSize = FendebexTypography.body.fontSize,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = fendebexFontFamily
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
