/*
 * Hands the companion device chooser's IntentSender to the activity with request code 4, which
 * that activity's onActivityResult checks, and logs request failures.
 */
package com.fendebex.pulse.ui.onboarding;

import android.companion.CompanionDeviceManager;
import android.content.IntentSender;

import com.fendebex.commons.util.SbLog;

class OnboardingCompanionDeviceCallback extends CompanionDeviceManager.Callback {

  final OnboardingActivity activity;

  OnboardingCompanionDeviceCallback(final OnboardingActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDeviceFound(IntentSender intentSender) {
    activity.startIntentSenderForResultThroughAnActivity(activity, intentSender, 4);
  }

  @Override
  public void onFailure(CharSequence error) {
    SbLog.loge("Companion request failed: " + error);
  }
}
