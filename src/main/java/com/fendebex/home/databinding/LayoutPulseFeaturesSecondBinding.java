/*
 * Binds the layout_pulse_features_second layout, which exposes no child views by id, so a binding
 * carries only its LinearLayoutCompat root. Both inflate overloads inflate that layout and pass
 * the result to bind, which null-checks and casts it.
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
    View root = inflater.inflate(R.layout.layout_pulse_features_second, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPulseFeaturesSecondBinding bind(@NonNull View rootView) {
    // With no children to look up, the only checks are this explicit null test and the cast below,
    // which throws ClassCastException if the view is not a LinearLayoutCompat.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new LayoutPulseFeaturesSecondBinding((LinearLayoutCompat) rootView);
  }
}
