/*
 * Renders a full-screen paywall in Compose from the view model's sections, with a header laid over
 * the top of the list and a fixed bottom area that holds a continue button. On first entry into
 * composition it asks the view model to load the paywall. The sections LiveData and the trial
 * StateFlows feed each PaywallSectionView, and trial toggles and package picks are sent back to
 * the view model. The bottom area reports its y position into headerOffset, which sets the list's
 * bottom padding so the last items can scroll clear of the button.
 */
package com.fendebex.pulse.ui.subscriptions.new_paywall.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fendebex.commons.campaigns.marketing_campaign.MarketingCampaign
import com.fendebex.pulse.authentication.presentation.ui.common.customComposableViews.RoundedMaterialButton
import com.fendebex.pulse.authentication.presentation.ui.screens.login.getThemeColor
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.SubscriptionSuccessDialog
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.PaywallSectionView
import com.fendebex.pulse.ui.subscriptions.new_paywall.compose.header.PaywallHeader
import com.fendebex.pulse.ui.subscriptions.new_paywall.viewmodel.PaywallViewModel

@Composable
fun PaywallPreview(
  viewModel: PaywallViewModel,
  debugPaywallSpecificSelected: Boolean,
  debugPaywallOfferSelected: Boolean
) {
  val context = LocalContext.current
  val configuration = LocalConfiguration.current

  // Until the LiveData emits, the list is empty and only the trailing spacer is laid out.
  val sections by viewModel.sectionsLiveData.observeAsState(emptyList())
  val marketingCampaigns = MarketingCampaign.activeCampaign
  // Has no remember key, so it keeps the campaign's isCountdown from the first composition; a null
  // campaign gives null, which the header call reads as false.
  val isCountDownNeeded = remember { mutableStateOf(marketingCampaigns?.isCountdown) }
  // Keyed on the campaign, so it is recomputed when the campaign reference changes; it is null
  // when there is no campaign or the campaign has no countdown.
  val endTime = remember(marketingCampaigns) { marketingCampaigns?.takeIf { it.isCountdown }?.getEndTimeForCampaign() }


  // A local flag only; once it is true, the early return below stops the paywall from being drawn.
  var isClosed by remember { mutableStateOf(false) }
  // Starts at 0, so on the first frame buttonHeight equals the full screen height until the button
  // box is measured.
  var headerOffset by remember { mutableStateOf(0f) }
  val density = LocalDensity.current
  // Space below the top of the bottom button area, so the list can scroll past it
  val buttonHeight = with(density) {
    (configuration.screenHeightDp.dp.toPx() - headerOffset).toDp()
  }
  // Example: on an 800dp screen with the button box at y = 700dp, buttonHeight is 100dp and
  // bottomPadding is 170dp. On the first frame it is 870dp. The clamp stops a negative value when
  // the offset is below the screen bottom.
  val bottomPadding = (buttonHeight + 70.dp).coerceAtLeast(0.dp)
  val showSuccessDialog = rememberSaveable { mutableStateOf(false) }
  // The lazy delegate is created again on each recomposition, so the check runs again when it is
  // first read for the content padding.
  val hasHeaderImage by lazy { marketingCampaigns?.getPayWallHeaderImage() != null }

  val trialChecked by viewModel.trialChecked.collectAsState()
  val trialSubtitleColorAttr by viewModel.trialSubtitleColorAttr.collectAsState()
  val trialSubtitleColor = getThemeColor(trialSubtitleColorAttr)
  val trialEnabled by viewModel.trialEnabled.collectAsState()
  val trialSubtitle by viewModel.trialSubtitleResId.collectAsState(initial = context)

  // The Unit key makes the load run once per entry into composition, not on every recomposition.
  LaunchedEffect(Unit) {
    viewModel.loadPaywall(context)
  }

  // The return comes after all remembered state, so those slots stay in place while the paywall is
  // closed.
  if (isClosed) return
  Box(modifier = Modifier
    .fillMaxSize()
    .background(getThemeColor(com.fendebex.commons.R.attr.neutral100))) {
    LazyColumn(
      modifier = Modifier.fillMaxSize(),
      contentPadding = PaddingValues(top = if (hasHeaderImage) 168.dp else 108.dp,
        bottom = bottomPadding)
    ) {
      items(sections) { section ->
        PaywallSectionView(
          section = section,
          isTrialChecked = trialChecked,
          onTrialToggled = {
            viewModel.onTrialToggle(it)
          },
          onPackageSelected = {
            viewModel.onPackageSelected(it)
          },
          trialTextColor = trialSubtitleColor,
          trialSubtitleText = trialSubtitle as Int?,
          trialVisibility = trialEnabled
        )
      }

      item {
        Spacer(modifier = Modifier.height(bottomPadding))
      }
    }
    // The header is declared after the list inside the Box, so it draws on top of the list.
    PaywallHeader(marketingCampaigns = marketingCampaigns,
      isCountdown = isCountDownNeeded.value ?: false,
      endTime = endTime,
      onClose = { isClosed = true },
      showHeaderImage = hasHeaderImage)

    Column(
      modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // A 40dp fade from transparent to black over the list content just above the button area.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(40.dp)
          .background(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
          )
      )
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .background(getThemeColor(com.fendebex.commons.R.attr.neutral100))
      ) {
        // The navigation bar inset is added to the bottom padding so the button sits above the
        // system bar.
        val sheetHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

        Box(
          modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = sheetHeight + 16.dp)
            .onGloballyPositioned { coordinates ->
              headerOffset = coordinates.positionInRoot().y
            }
        ) {
          RoundedMaterialButton(
            text = stringResource(com.fendebex.commons.R.string.GENERAL_ACTION_CONTINUE),
            startColor = getThemeColor(com.fendebex.commons.R.attr.neutral100),
            textColor = Color.White,
            onClick = {
              val activity = context as? ComponentActivity ?: return@RoundedMaterialButton
              viewModel.onPurchase(
                activity,
                onSuccess = { },
                onError = {
                  if (context is Activity) {
                    HardcodedDeeplinkPaywallsHelper.showSecretDeal(context)
                  }
                }
              )
              Toast.makeText(context, "clicked", Toast.LENGTH_SHORT).show()
            },
            icon = null,
            isLoading = false,
            enabled = true,
            fullWidth = true
          )
        }
      }
    }
    val activity = context as? Activity
    // The dialog appears only while the saved flag is true and the context is an Activity.
    // Dismissing it clears the flag, and rememberSaveable keeps the flag across configuration
    // changes.
    if (showSuccessDialog.value && activity != null) {
      SubscriptionSuccessDialog(
        activity = activity,
        isNewSubscription = true,
        onDismiss = { showSuccessDialog.value = false })
    }
  }
}
