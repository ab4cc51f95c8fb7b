/*
 * Binds the views of the activity_debug layout to typed, final fields so callers can use them
 * without doing their own lookups. Callers either inflate the layout through one of the two
 * inflate overloads, both of which end in bind, or pass an already inflated root straight to bind.
 * bind looks up each required child by resource id in a fixed order and builds an instance only
 * after every lookup has succeeded, so every object of this class holds a non-null reference in
 * each field. A missing view stops the lookups at the first gap and raises a NullPointerException
 * that names that id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

/**
 * Holds one reference per view that bind requires and keeps no other state. Nothing here queries
 * the hierarchy again after construction, so a view swapped into the layout later is not reflected
 * in these fields.
 */
public final class ActivityDebugBinding implements ViewBinding {
  /**
   * The inflated root itself, kept private and exposed only through getRoot, whose return type
   * narrows the ViewBinding contract to NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TealSwitchCompat autoRenewal;

  @NonNull
  public final MaterialButton btnChangeParseUrl;

  @NonNull
  public final MaterialButton btnRemoveToken;

  @NonNull
  public final MaterialButton btnSHowTestSnack;

  @NonNull
  public final MaterialButton btnShowBasicStandardDialog;

  @NonNull
  public final MaterialButton btnShowEditTextDialog;

  @NonNull
  public final MaterialButton btnShowRadioButtonDialog;

  @NonNull
  public final MaterialButton btnShowStackDialog;

  @NonNull
  public final MaterialButton btnSupportImpersonation;

  @NonNull
  public final TealSwitchCompat enableCampaign;

  @NonNull
  public final TealSwitchCompat enableMarketingCampaignPricing;

  @NonNull
  public final TealSwitchCompat enableMarketingCampaignUnveil;

  @NonNull
  public final TextView fakeInAppReview;

  @NonNull
  public final TealSwitchCompat fastAppIconUnlocks;

  /**
   * Bound from the id fm_container. In this class each field name is the camel-case form of its
   * layout id, so tv_core_1_onboarding becomes tvCore1Onboarding and an id already in camel case,
   * such as autoRenewal, is used unchanged.
   */
  @NonNull
  public final FrameLayout fmContainer;

  @NonNull
  public final TealSwitchCompat ignoreMarketingCampaignCountdownDays;

  @NonNull
  public final TealSwitchCompat plusUser;

  @NonNull
  public final LinearLayout removeTokenContainer;

  @NonNull
  public final AppCompatEditText removeTokenEditText;

  @NonNull
  public final TextView resetAppIconUnlockTestProgress;

  @NonNull
  public final TealSwitchCompat showAllDeviceSettingsDialogs;

  @NonNull
  public final TealSwitchCompat showPaywallSource;

  @NonNull
  public final TealSwitchCompat showServerErrorAlerts;

  @NonNull
  public final TealSwitchCompat showServerErrorMessages;

  @NonNull
  public final AppCompatEditText snackBarTestTextToShow;

  @NonNull
  public final TextView sparkOnboarding;

  @NonNull
  public final TealSwitchCompat switchTheme;

  @NonNull
  public final TextView tvCore1Onboarding;

  @NonNull
  public final TextView tvCore2Onboarding;

  @NonNull
  public final TextView tvDebugInstruments;

  @NonNull
  public final TextView tvDebugParseUser;

  @NonNull
  public final TextView tvDialogsTitle;

  @NonNull
  public final TextView tvGoogleFit;

  @NonNull
  public final TextView tvGoogleHealth;

  @NonNull
  public final TextView tvHomeStreakDebug;

  @NonNull
  public final TextView tvLibrary;

  @NonNull
  public final TextView tvNewPayWallScreen;

  @NonNull
  public final TextView tvPlayVideo;

  @NonNull
  public final TextView tvPulseOnboarding;

  @NonNull
  public final TextView tvSearchComponentDebug;

  @NonNull
  public final TextView tvStreakTestScreen;

  @NonNull
  public final TextView tvThrowException;

  @NonNull
  public final TealSwitchCompat userEligible;

  @NonNull
  public final TealSwitchCompat userType;

  /**
   * Private, so instances come only from bind, which passes views it has already checked for null.
   * Parameters are positional and many share a type, so swapped TextView or TealSwitchCompat
   * arguments would still compile and silently bind the wrong views.
   */
  private ActivityDebugBinding(@NonNull NestedScrollView rootView,
      @NonNull TealSwitchCompat autoRenewal, @NonNull MaterialButton btnChangeParseUrl,
      @NonNull MaterialButton btnRemoveToken, @NonNull MaterialButton btnSHowTestSnack,
      @NonNull MaterialButton btnShowBasicStandardDialog,
      @NonNull MaterialButton btnShowEditTextDialog,
      @NonNull MaterialButton btnShowRadioButtonDialog,
      @NonNull MaterialButton btnShowStackDialog, @NonNull MaterialButton btnSupportImpersonation,
      @NonNull TealSwitchCompat enableCampaign,
      @NonNull TealSwitchCompat enableMarketingCampaignPricing,
      @NonNull TealSwitchCompat enableMarketingCampaignUnveil, @NonNull TextView fakeInAppReview,
      @NonNull TealSwitchCompat fastAppIconUnlocks, @NonNull FrameLayout fmContainer,
      @NonNull TealSwitchCompat ignoreMarketingCampaignCountdownDays,
      @NonNull TealSwitchCompat plusUser, @NonNull LinearLayout removeTokenContainer,
      @NonNull AppCompatEditText removeTokenEditText,
      @NonNull TextView resetAppIconUnlockTestProgress,
      @NonNull TealSwitchCompat showAllDeviceSettingsDialogs,
      @NonNull TealSwitchCompat showPaywallSource,
      @NonNull TealSwitchCompat showServerErrorAlerts,
      @NonNull TealSwitchCompat showServerErrorMessages,
      @NonNull AppCompatEditText snackBarTestTextToShow, @NonNull TextView sparkOnboarding,
      @NonNull TealSwitchCompat switchTheme, @NonNull TextView tvCore1Onboarding,
      @NonNull TextView tvCore2Onboarding, @NonNull TextView tvDebugInstruments,
      @NonNull TextView tvDebugParseUser, @NonNull TextView tvDialogsTitle,
      @NonNull TextView tvGoogleFit, @NonNull TextView tvGoogleHealth,
      @NonNull TextView tvHomeStreakDebug, @NonNull TextView tvLibrary,
      @NonNull TextView tvNewPayWallScreen, @NonNull TextView tvPlayVideo,
      @NonNull TextView tvPulseOnboarding, @NonNull TextView tvSearchComponentDebug,
      @NonNull TextView tvStreakTestScreen, @NonNull TextView tvThrowException,
      @NonNull TealSwitchCompat userEligible, @NonNull TealSwitchCompat userType) {
    // Each argument is stored once into a final field with no null check here; non-null values
    // rely on the checks in bind.
    this.rootView = rootView;
    this.autoRenewal = autoRenewal;
    this.btnChangeParseUrl = btnChangeParseUrl;
    this.btnRemoveToken = btnRemoveToken;
    this.btnSHowTestSnack = btnSHowTestSnack;
    this.btnShowBasicStandardDialog = btnShowBasicStandardDialog;
    this.btnShowEditTextDialog = btnShowEditTextDialog;
    this.btnShowRadioButtonDialog = btnShowRadioButtonDialog;
    this.btnShowStackDialog = btnShowStackDialog;
    this.btnSupportImpersonation = btnSupportImpersonation;
    this.enableCampaign = enableCampaign;
    this.enableMarketingCampaignPricing = enableMarketingCampaignPricing;
    this.enableMarketingCampaignUnveil = enableMarketingCampaignUnveil;
    this.fakeInAppReview = fakeInAppReview;
    this.fastAppIconUnlocks = fastAppIconUnlocks;
    this.fmContainer = fmContainer;
    this.ignoreMarketingCampaignCountdownDays = ignoreMarketingCampaignCountdownDays;
    this.plusUser = plusUser;
    this.removeTokenContainer = removeTokenContainer;
    this.removeTokenEditText = removeTokenEditText;
    this.resetAppIconUnlockTestProgress = resetAppIconUnlockTestProgress;
    this.showAllDeviceSettingsDialogs = showAllDeviceSettingsDialogs;
    this.showPaywallSource = showPaywallSource;
    this.showServerErrorAlerts = showServerErrorAlerts;
    this.showServerErrorMessages = showServerErrorMessages;
    this.snackBarTestTextToShow = snackBarTestTextToShow;
    this.sparkOnboarding = sparkOnboarding;
    this.switchTheme = switchTheme;
    this.tvCore1Onboarding = tvCore1Onboarding;
    this.tvCore2Onboarding = tvCore2Onboarding;
    this.tvDebugInstruments = tvDebugInstruments;
    this.tvDebugParseUser = tvDebugParseUser;
    this.tvDialogsTitle = tvDialogsTitle;
    this.tvGoogleFit = tvGoogleFit;
    this.tvGoogleHealth = tvGoogleHealth;
    this.tvHomeStreakDebug = tvHomeStreakDebug;
    this.tvLibrary = tvLibrary;
    this.tvNewPayWallScreen = tvNewPayWallScreen;
    this.tvPlayVideo = tvPlayVideo;
    this.tvPulseOnboarding = tvPulseOnboarding;
    this.tvSearchComponentDebug = tvSearchComponentDebug;
    this.tvStreakTestScreen = tvStreakTestScreen;
    this.tvThrowException = tvThrowException;
    this.userEligible = userEligible;
    this.userType = userType;
  }

  /**
   * Returns the root passed to bind. After the one-argument inflate this view has no parent yet,
   * so the caller must attach it or set it as content itself.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root comes back detached, and because there is
   * no parent to turn the root's layout_ attributes into LayoutParams, those attributes are
   * dropped.
   */
  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent so the root's LayoutParams are built for that parent's type, then
   * attaches the root only when attachToParent is true. When attachToParent is true, parent must
   * not be null, since addView is called on it directly.
   */
  @NonNull
  public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is wanted. With true, inflate would return the parent
    // rather than the layout's own root, and bind needs the layout root to find its children and
    // to cast it.
    View root = inflater.inflate(R.layout.activity_debug, parent, false);
    // Attaching by hand after inflation keeps root pointing at the layout's root view while still
    // giving the caller an attached result.
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same checks as a direct bind call, so a layout that lacks any required view fails
    // here with the NullPointerException from bind.
    return bind(root);
  }

  /**
   * Accepts a root inflated elsewhere. The root must contain every required id among its
   * descendants and must be a NestedScrollView. A missing id throws NullPointerException; a root
   * of another class throws ClassCastException, but only once all lookups have passed.
   */
  @NonNull
  public static ActivityDebugBinding bind(@NonNull View rootView) {
    // Each lookup breaks out to the error below as soon as a required view is missing.
    int id;
    // The labeled block lets every failed lookup jump to the same error path with a single break.
    // id is declared outside the block so the last attempted id is still readable after the break.
    // The found views are block locals usable only inside it, which is why the constructor call
    // sits at the end of the block.
    missingId: {
      // Lookups run in field order, so when several views are missing only the first in this
      // sequence is reported. For example, if btnChangeParseUrl and userType are both absent, the
      // error names btnChangeParseUrl and userType is never checked.
      id = R.id.autoRenewal;
      // findChildViewById searches the children of rootView rather than rootView itself. Its
      // generic result is cast to the declared local type at this assignment, so a view with this
      // id but of another widget class throws ClassCastException here instead of the missing-view
      // error.
      TealSwitchCompat autoRenewal = ViewBindings.findChildViewById(rootView, id);
      if (autoRenewal == null) {
        break missingId;
      }

      id = R.id.btnChangeParseUrl;
      MaterialButton btnChangeParseUrl = ViewBindings.findChildViewById(rootView, id);
      if (btnChangeParseUrl == null) {
        break missingId;
      }

      id = R.id.btnRemoveToken;
      MaterialButton btnRemoveToken = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveToken == null) {
        break missingId;
      }

      id = R.id.btnSHowTestSnack;
      MaterialButton btnSHowTestSnack = ViewBindings.findChildViewById(rootView, id);
      if (btnSHowTestSnack == null) {
        break missingId;
      }

      id = R.id.btnShowBasicStandardDialog;
      MaterialButton btnShowBasicStandardDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnShowBasicStandardDialog == null) {
        break missingId;
      }

      id = R.id.btnShowEditTextDialog;
      MaterialButton btnShowEditTextDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnShowEditTextDialog == null) {
        break missingId;
      }

      id = R.id.btnShowRadioButtonDialog;
      MaterialButton btnShowRadioButtonDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnShowRadioButtonDialog == null) {
        break missingId;
      }

      id = R.id.btnShowStackDialog;
      MaterialButton btnShowStackDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnShowStackDialog == null) {
        break missingId;
      }

      id = R.id.btnSupportImpersonation;
      MaterialButton btnSupportImpersonation = ViewBindings.findChildViewById(rootView, id);
      if (btnSupportImpersonation == null) {
        break missingId;
      }

      id = R.id.enableCampaign;
      TealSwitchCompat enableCampaign = ViewBindings.findChildViewById(rootView, id);
      if (enableCampaign == null) {
        break missingId;
      }

      id = R.id.enableMarketingCampaignPricing;
      TealSwitchCompat enableMarketingCampaignPricing = ViewBindings.findChildViewById(rootView, id);
      if (enableMarketingCampaignPricing == null) {
        break missingId;
      }

      id = R.id.enableMarketingCampaignUnveil;
      TealSwitchCompat enableMarketingCampaignUnveil = ViewBindings.findChildViewById(rootView, id);
      if (enableMarketingCampaignUnveil == null) {
        break missingId;
      }

      id = R.id.fakeInAppReview;
      TextView fakeInAppReview = ViewBindings.findChildViewById(rootView, id);
      if (fakeInAppReview == null) {
        break missingId;
      }

      id = R.id.fastAppIconUnlocks;
      TealSwitchCompat fastAppIconUnlocks = ViewBindings.findChildViewById(rootView, id);
      if (fastAppIconUnlocks == null) {
        break missingId;
      }

      id = R.id.fm_container;
      FrameLayout fmContainer = ViewBindings.findChildViewById(rootView, id);
      if (fmContainer == null) {
        break missingId;
      }

      id = R.id.ignoreMarketingCampaignCountdownDays;
      TealSwitchCompat ignoreMarketingCampaignCountdownDays = ViewBindings.findChildViewById(rootView, id);
      if (ignoreMarketingCampaignCountdownDays == null) {
        break missingId;
      }

      id = R.id.plusUser;
      TealSwitchCompat plusUser = ViewBindings.findChildViewById(rootView, id);
      if (plusUser == null) {
        break missingId;
      }

      id = R.id.removeTokenContainer;
      LinearLayout removeTokenContainer = ViewBindings.findChildViewById(rootView, id);
      if (removeTokenContainer == null) {
        break missingId;
      }

      id = R.id.removeTokenEditText;
      AppCompatEditText removeTokenEditText = ViewBindings.findChildViewById(rootView, id);
      if (removeTokenEditText == null) {
        break missingId;
      }

      id = R.id.resetAppIconUnlockTestProgress;
      TextView resetAppIconUnlockTestProgress = ViewBindings.findChildViewById(rootView, id);
      if (resetAppIconUnlockTestProgress == null) {
        break missingId;
      }

      id = R.id.showAllDeviceSettingsDialogs;
      TealSwitchCompat showAllDeviceSettingsDialogs = ViewBindings.findChildViewById(rootView, id);
      if (showAllDeviceSettingsDialogs == null) {
        break missingId;
      }

      id = R.id.showPaywallSource;
      TealSwitchCompat showPaywallSource = ViewBindings.findChildViewById(rootView, id);
      if (showPaywallSource == null) {
        break missingId;
      }

      id = R.id.showServerErrorAlerts;
      TealSwitchCompat showServerErrorAlerts = ViewBindings.findChildViewById(rootView, id);
      if (showServerErrorAlerts == null) {
        break missingId;
      }

      id = R.id.showServerErrorMessages;
      TealSwitchCompat showServerErrorMessages = ViewBindings.findChildViewById(rootView, id);
      if (showServerErrorMessages == null) {
        break missingId;
      }

      id = R.id.snackBarTestTextToShow;
      AppCompatEditText snackBarTestTextToShow = ViewBindings.findChildViewById(rootView, id);
      if (snackBarTestTextToShow == null) {
        break missingId;
      }

      id = R.id.sparkOnboarding;
      TextView sparkOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (sparkOnboarding == null) {
        break missingId;
      }

      id = R.id.switchTheme;
      TealSwitchCompat switchTheme = ViewBindings.findChildViewById(rootView, id);
      if (switchTheme == null) {
        break missingId;
      }

      id = R.id.tv_core_1_onboarding;
      TextView tvCore1Onboarding = ViewBindings.findChildViewById(rootView, id);
      if (tvCore1Onboarding == null) {
        break missingId;
      }

      id = R.id.tv_core_2_onboarding;
      TextView tvCore2Onboarding = ViewBindings.findChildViewById(rootView, id);
      if (tvCore2Onboarding == null) {
        break missingId;
      }

      id = R.id.tv_debug_instruments;
      TextView tvDebugInstruments = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugInstruments == null) {
        break missingId;
      }

      id = R.id.tv_debug_parse_user;
      TextView tvDebugParseUser = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugParseUser == null) {
        break missingId;
      }

      id = R.id.tvDialogsTitle;
      TextView tvDialogsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogsTitle == null) {
        break missingId;
      }

      id = R.id.tv_google_fit;
      TextView tvGoogleFit = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleFit == null) {
        break missingId;
      }

      id = R.id.tv_google_health;
      TextView tvGoogleHealth = ViewBindings.findChildViewById(rootView, id);
      if (tvGoogleHealth == null) {
        break missingId;
      }

      id = R.id.tv_home_streak_debug;
      TextView tvHomeStreakDebug = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeStreakDebug == null) {
        break missingId;
      }

      id = R.id.tvLibrary;
      TextView tvLibrary = ViewBindings.findChildViewById(rootView, id);
      if (tvLibrary == null) {
        break missingId;
      }

      id = R.id.tvNewPayWallScreen;
      TextView tvNewPayWallScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvNewPayWallScreen == null) {
        break missingId;
      }

      id = R.id.tv_play_video;
      TextView tvPlayVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayVideo == null) {
        break missingId;
      }

      id = R.id.tv_pulse_onboarding;
      TextView tvPulseOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseOnboarding == null) {
        break missingId;
      }

      id = R.id.tv_search_component_debug;
      TextView tvSearchComponentDebug = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchComponentDebug == null) {
        break missingId;
      }

      id = R.id.tv_streak_test_screen;
      TextView tvStreakTestScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvStreakTestScreen == null) {
        break missingId;
      }

      id = R.id.tvThrowException;
      TextView tvThrowException = ViewBindings.findChildViewById(rootView, id);
      if (tvThrowException == null) {
        break missingId;
      }

      id = R.id.userEligible;
      TealSwitchCompat userEligible = ViewBindings.findChildViewById(rootView, id);
      if (userEligible == null) {
        break missingId;
      }

      // Last lookup; passing this check means every local above is non-null.
      id = R.id.userType;
      TealSwitchCompat userType = ViewBindings.findChildViewById(rootView, id);
      if (userType == null) {
        break missingId;
      }

      // The root cast is checked only here, after all lookups. Arguments follow the constructor's
      // parameter order one for one, so keep the two in step when adding or removing a view.
      return new ActivityDebugBinding((NestedScrollView) rootView, autoRenewal,
          btnChangeParseUrl, btnRemoveToken, btnSHowTestSnack, btnShowBasicStandardDialog,
          btnShowEditTextDialog, btnShowRadioButtonDialog, btnShowStackDialog,
          btnSupportImpersonation, enableCampaign, enableMarketingCampaignPricing,
          enableMarketingCampaignUnveil, fakeInAppReview, fastAppIconUnlocks, fmContainer,
          ignoreMarketingCampaignCountdownDays, plusUser, removeTokenContainer,
          removeTokenEditText, resetAppIconUnlockTestProgress, showAllDeviceSettingsDialogs,
          showPaywallSource, showServerErrorAlerts, showServerErrorMessages,
          snackBarTestTextToShow, sparkOnboarding, switchTheme, tvCore1Onboarding,
          tvCore2Onboarding, tvDebugInstruments, tvDebugParseUser, tvDialogsTitle, tvGoogleFit,
          tvGoogleHealth, tvHomeStreakDebug, tvLibrary, tvNewPayWallScreen, tvPlayVideo,
          tvPulseOnboarding, tvSearchComponentDebug, tvStreakTestScreen, tvThrowException,
          userEligible, userType);
    }
    // Reached only through a break, with id holding the resource that was not found.
    // getResourceName returns the full name in package:type/entry form, so a missing autoRenewal
    // reads as the package name followed by :id/autoRenewal.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that resource name, so the exception text alone
    // identifies which view the layout lacks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
