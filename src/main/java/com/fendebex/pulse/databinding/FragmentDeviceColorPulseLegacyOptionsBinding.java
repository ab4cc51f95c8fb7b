/*
 * Wraps the fragment_device_color_pulse_legacy_options layout, whose root is a LinearLayout,
 * behind the ViewBinding interface. Both inflate overloads end in bind. bind casts the root once
 * and stores it as the private root returned by getRoot and as the public mainView field, so both
 * give the same object.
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

public final class FragmentDeviceColorPulseLegacyOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same instance as rootView, because bind passes the one cast root for both
   * constructor arguments.
   */
  @NonNull
  public final LinearLayout mainView;

  private FragmentDeviceColorPulseLegacyOptionsBinding(@NonNull LinearLayout rootView,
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
  public static FragmentDeviceColorPulseLegacyOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceColorPulseLegacyOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToRoot false, so the returned View is the layout
    // root and not the parent. The parent only supplies LayoutParams, and attaching happens by
    // hand below.
    View root = inflater.inflate(R.layout.fragment_device_color_pulse_legacy_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceColorPulseLegacyOptionsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the view given is not a LinearLayout, this cast throws ClassCastException.
    LinearLayout mainView = (LinearLayout) rootView;

    return new FragmentDeviceColorPulseLegacyOptionsBinding((LinearLayout) rootView, mainView);
  }
}
