/*
 * Binds the core onboarding activity layout, whose LinearLayout root holds a FrameLayout and a
 * Toolbar. inflate builds the layout and passes the root to bind. bind looks up both views by id
 * and throws a NullPointerException that names whichever id is missing first.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityCoreOnboardingBinding implements ViewBinding {
  /**
   * The root is typed as LinearLayout, so bind must receive a LinearLayout or its final cast
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout coreOnboardingFragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCoreOnboardingBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout coreOnboardingFragmentContainer, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coreOnboardingFragmentContainer = coreOnboardingFragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCoreOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCoreOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to the parent by hand only when asked, so the
    // binding always wraps the layout root.
    View root = inflater.inflate(R.layout.activity_core_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCoreOnboardingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on the first missing view so its id can be reported.
    int id;
    missingId: {
      id = R.id.core_onboarding_fragment_container;
      // The search covers the root's descendants but not the root view itself.
      FrameLayout coreOnboardingFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (coreOnboardingFragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The generic lookup casts without a check, so a view with this id that is not an appcompat
      // Toolbar fails with ClassCastException at this assignment.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityCoreOnboardingBinding((LinearLayout) rootView,
          coreOnboardingFragmentContainer, toolbar);
    }
    // Reached only through a break, and id holds the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
