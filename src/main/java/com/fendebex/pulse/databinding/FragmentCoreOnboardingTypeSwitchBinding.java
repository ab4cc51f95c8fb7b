/*
 * Binds the fragment_core_onboarding_type_switch layout: an action button, an image inside a
 * frame, a TealSwitchCompat toggle and two text views. The two inflate methods always end in bind.
 * bind finds the six children in declaration order and passes them to the private constructor, so
 * the public fields never change after that.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentCoreOnboardingTypeSwitchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final FrameLayout frameLayoutForImageView;

  @NonNull
  public final ImageView imgvCoreOnboarding;

  /**
   * Typed as the app's TealSwitchCompat, so the layout must declare that class or a subclass under
   * switchView.
   */
  @NonNull
  public final TealSwitchCompat switchView;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private FragmentCoreOnboardingTypeSwitchBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionButton, @NonNull FrameLayout frameLayoutForImageView,
      @NonNull ImageView imgvCoreOnboarding, @NonNull TealSwitchCompat switchView,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.frameLayoutForImageView = frameLayoutForImageView;
    this.imgvCoreOnboarding = imgvCoreOnboarding;
    this.switchView = switchView;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same view object that bind was given.
    return rootView;
  }

  @NonNull
  public static FragmentCoreOnboardingTypeSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching. The root's layout parameters then have no
    // container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root. Attaching is left to
    // addView, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_core_onboarding_type_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCoreOnboardingTypeSwitchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.actionButton;
      // Each typed assignment casts the found view. A child with the right ID but the wrong class
      // throws ClassCastException rather than the missing-view exception.
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.frameLayoutForImageView;
      FrameLayout frameLayoutForImageView = ViewBindings.findChildViewById(rootView, id);
      if (frameLayoutForImageView == null) {
        break missingId;
      }

      id = R.id.imgvCoreOnboarding;
      ImageView imgvCoreOnboarding = ViewBindings.findChildViewById(rootView, id);
      if (imgvCoreOnboarding == null) {
        break missingId;
      }

      // Checked after the image views. If both switchView and tvTitle are absent, only switchView
      // is reported.
      id = R.id.switchView;
      TealSwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FragmentCoreOnboardingTypeSwitchBinding((RelativeLayout) rootView, actionButton,
          frameLayoutForImageView, imgvCoreOnboarding, switchView, tvSubtitle, tvTitle);
    }
    // id holds the failed ID. For example, with switchView missing, the message ends with the
    // resource name for R.id.switchView in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
