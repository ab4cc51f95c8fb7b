/*
 * Provides view binding for a layout whose root is a LinearLayout. The inflate overloads create
 * the view and bind wraps it, exposing that same root both as getRoot() and as mainView.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class FragmentDeviceColorCoreOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainView;

  private FragmentDeviceColorCoreOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainView) {
    this.rootView = rootView;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceColorCoreOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceColorCoreOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so layout parameters come from parent, then adds the view itself;
    // attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_device_color_core_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceColorCoreOptionsBinding bind(@NonNull View rootView) {
    // A null view fails at once, with the parameter name as the message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is the main view, so the cast fails if the given view is not a LinearLayout.
    LinearLayout mainView = (LinearLayout) rootView;

    return new FragmentDeviceColorCoreOptionsBinding((LinearLayout) rootView, mainView);
  }
}
