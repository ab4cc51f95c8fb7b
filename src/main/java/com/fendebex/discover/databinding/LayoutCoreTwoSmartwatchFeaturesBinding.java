/*
 * Binds the layout_core_two_smartwatch_features layout through its LinearLayoutCompat root alone.
 * No child views have fields, so inflate and bind only create or wrap the root.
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

public final class LayoutCoreTwoSmartwatchFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private LayoutCoreTwoSmartwatchFeaturesBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoreTwoSmartwatchFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreTwoSmartwatchFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so that bind sees the same view either way; it is added to the
    // parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_core_two_smartwatch_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoSmartwatchFeaturesBinding bind(@NonNull View rootView) {
    // This is the only check bind makes, since there are no child IDs to resolve; the cast below
    // then requires a LinearLayoutCompat root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutCoreTwoSmartwatchFeaturesBinding((LinearLayoutCompat) rootView);
  }
}
