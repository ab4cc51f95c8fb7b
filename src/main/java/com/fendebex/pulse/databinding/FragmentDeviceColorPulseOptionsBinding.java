/*
 * Wraps the fragment_device_color_pulse_options layout behind ViewBinding in the same shape as the
 * legacy variant. A LinearLayout root doubles as mainView. The two-argument inflate passes a null
 * parent and false. The three-argument inflate can add the root to its parent before bind casts it
 * and builds the holder.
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

public final class FragmentDeviceColorPulseOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainView;

  private FragmentDeviceColorPulseOptionsBinding(@NonNull LinearLayout rootView,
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
  public static FragmentDeviceColorPulseOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceColorPulseOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_device_color_pulse_options, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException. When it is false, a null parent is allowed.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceColorPulseOptionsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // This check runs despite @NonNull, because callers that ignore the annotation otherwise
      // fail later in the cast with a less clear error.
      throw new NullPointerException("rootView");
    }

    LinearLayout mainView = (LinearLayout) rootView;

    return new FragmentDeviceColorPulseOptionsBinding((LinearLayout) rootView, mainView);
  }
}
