/*
 * View binding for flipper_onboarding_watch_video_contact_support. bind looks up four required
 * children under a RelativeLayout root in a fixed order: contact support button, alert text,
 * linear layout, then watch video button. It builds the binding only when each one is found. Both
 * inflate overloads inflate the layout unattached, optionally add it to the parent, then call
 * bind, so freshly inflated and existing views pass the same checks.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FlipperOnboardingWatchVideoContactSupportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button contactSupportButton;

  @NonNull
  public final TextView flipperOnboardingAlertText;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final Button watchVideoButton;

  private FlipperOnboardingWatchVideoContactSupportBinding(@NonNull RelativeLayout rootView,
      @NonNull Button contactSupportButton, @NonNull TextView flipperOnboardingAlertText,
      @NonNull LinearLayout linearLayout, @NonNull Button watchVideoButton) {
    this.rootView = rootView;
    this.contactSupportButton = contactSupportButton;
    this.flipperOnboardingAlertText = flipperOnboardingAlertText;
    this.linearLayout = linearLayout;
    this.watchVideoButton = watchVideoButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlipperOnboardingWatchVideoContactSupportBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlipperOnboardingWatchVideoContactSupportBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching while parent still provides layout parameters;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.flipper_onboarding_watch_video_contact_support, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlipperOnboardingWatchVideoContactSupportBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception below.
    int id;
    // id always holds the last id tried, e.g. if the button is found but the alert text is not,
    // the block exits with id equal to R.id.flipper_onboarding_alert_text and the remaining
    // lookups are skipped.
    missingId: {
      id = R.id.contact_support_button;
      // The generic result is cast to Button by the assignment, so a view of another type carrying
      // this id throws ClassCastException instead of breaking out.
      Button contactSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (contactSupportButton == null) {
        break missingId;
      }

      id = R.id.flipper_onboarding_alert_text;
      TextView flipperOnboardingAlertText = ViewBindings.findChildViewById(rootView, id);
      if (flipperOnboardingAlertText == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.watch_video_button;
      Button watchVideoButton = ViewBindings.findChildViewById(rootView, id);
      if (watchVideoButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root itself must be a RelativeLayout for
      // this cast.
      return new FlipperOnboardingWatchVideoContactSupportBinding((RelativeLayout) rootView,
          contactSupportButton, flipperOnboardingAlertText, linearLayout, watchVideoButton);
    }
    // getResourceName gives the full package:type/name form, which makes the message identify the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
