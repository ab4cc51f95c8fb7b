/*
 * Wraps the root of layout_core_two_smartwatch_features and exposes no child views, so the binding
 * holds only that root. Both inflate overloads funnel into bind, which rejects a null view and
 * casts the view to LinearLayoutCompat; a root of any other class throws ClassCastException.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.fendebex.home.R;

public final class LayoutCoreTwoSmartwatchFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private LayoutCoreTwoSmartwatchFeaturesBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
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
    // The parent is passed only so the inflater can build layout params, and attaching is done
    // explicitly below, so attachToParent true with a null parent fails in addView with
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_core_two_smartwatch_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoSmartwatchFeaturesBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutCoreTwoSmartwatchFeaturesBinding((LinearLayoutCompat) rootView);
  }
}
