/*
 * Turns the activity_onboarding_main_container layout into a binding with a single required child,
 * frameFull, under a ConstraintLayout root. inflate creates the views and delegates to bind, which
 * fails fast if frame_full is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityOnboardingMainContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameFull;

  private ActivityOnboardingMainContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameFull) {
    this.rootView = rootView;
    this.frameFull = frameFull;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOnboardingMainContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is created detached and added to parent only on request, so a caller passing
   * attachToParent true must also pass a non-null parent.
   */
  @NonNull
  public static ActivityOnboardingMainContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_onboarding_main_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOnboardingMainContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With a single lookup, the only way to reach the throw below is a missing frame_full. The
    // message is built from getResourceName, which has the form package:id/entry.
    missingId: {
      id = R.id.frame_full;
      FrameLayout frameFull = ViewBindings.findChildViewById(rootView, id);
      if (frameFull == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityOnboardingMainContainerBinding((ConstraintLayout) rootView, frameFull);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
