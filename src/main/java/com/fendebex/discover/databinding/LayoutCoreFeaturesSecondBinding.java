/*
 * Binds the layout_core_features_second layout, exposing only its LinearLayoutCompat root. No
 * child views have fields, so bind does no lookups and just wraps the root, whether it comes from
 * inflate or from the caller.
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

public final class LayoutCoreFeaturesSecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  private LayoutCoreFeaturesSecondBinding(@NonNull LinearLayoutCompat rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoreFeaturesSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreFeaturesSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_core_features_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreFeaturesSecondBinding bind(@NonNull View rootView) {
    // With no child lookups that could fail, this null check is the only validation. Its message
    // names the parameter rather than a view ID.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's root to be a LinearLayoutCompat.
    return new LayoutCoreFeaturesSecondBinding((LinearLayoutCompat) rootView);
  }
}
