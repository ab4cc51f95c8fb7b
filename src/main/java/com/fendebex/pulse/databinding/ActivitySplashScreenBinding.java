/*
 * Wraps the activity_splash_screen layout, whose FrameLayout root has no child views to look up,
 * so bind only checks for null and casts.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class ActivitySplashScreenBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivitySplashScreenBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
    // Catches callers that pass null despite the annotation; without this check the cast below
    // would let null through and getRoot would return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any type other than FrameLayout throws a ClassCastException here.
    return new ActivitySplashScreenBinding((FrameLayout) rootView);
  }
}
