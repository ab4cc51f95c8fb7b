/*
 * Binds the root of R.layout.layout_pulse_features_second, a LinearLayoutCompat, and exposes no
 * child views. inflate builds the tree and passes it to bind, which checks for null and casts;
 * getRoot then returns that same view.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.fendebex.discover.R;

public final class LayoutPulseFeaturesSecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private LayoutPulseFeaturesSecondBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPulseFeaturesSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPulseFeaturesSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False here plus the addView below lets parent shape the layout params while the inflated
    // root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.layout_pulse_features_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPulseFeaturesSecondBinding bind(@NonNull View rootView) {
    // This is the only check this binding makes. With no child lookups, a failure can only report
    // the name rootView, never a missing ID.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a LinearLayoutCompat throws ClassCastException here.
    return new LayoutPulseFeaturesSecondBinding((LinearLayoutCompat) rootView);
  }
}
