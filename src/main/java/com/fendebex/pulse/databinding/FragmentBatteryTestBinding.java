/*
 * Binds six required child views of the fragment_battery_test layout, whose root is a
 * RelativeLayout: buttons, a seek bar, an SbDeviceStatusView and an AVLoadingIndicatorView.
 * inflate creates the layout and passes the root to bind. bind finds each child by id and fails
 * with a NullPointerException naming the first one missing. The private constructor is reached
 * only after every lookup succeeds.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentBatteryTestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SbDeviceStatusView SBView;

  @NonNull
  public final Button animationButton;

  @NonNull
  public final Button connectButton;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final SeekBar seekBar;

  private FragmentBatteryTestBinding(@NonNull RelativeLayout rootView,
      @NonNull SbDeviceStatusView SBView, @NonNull Button animationButton,
      @NonNull Button connectButton, @NonNull Button disconnectButton,
      @NonNull AVLoadingIndicatorView indicatorView, @NonNull SeekBar seekBar) {
    this.rootView = rootView;
    this.SBView = SBView;
    this.animationButton = animationButton;
    this.connectButton = connectButton;
    this.disconnectButton = disconnectButton;
    this.indicatorView = indicatorView;
    this.seekBar = seekBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBatteryTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBatteryTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so the returned view is the new root. It joins parent only
    // when attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_battery_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBatteryTestBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each lookup stores its id first, so the break leaves the failing id in place. For example,
    // if seekBar is absent, the five lookups before it succeed and the exception names a resource
    // of the form package:id/seekBar.
    missingId: {
      id = R.id.SBView;
      SbDeviceStatusView SBView = ViewBindings.findChildViewById(rootView, id);
      if (SBView == null) {
        break missingId;
      }

      id = R.id.animationButton;
      Button animationButton = ViewBindings.findChildViewById(rootView, id);
      if (animationButton == null) {
        break missingId;
      }

      id = R.id.connectButton;
      Button connectButton = ViewBindings.findChildViewById(rootView, id);
      if (connectButton == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.indicatorView;
      AVLoadingIndicatorView indicatorView = ViewBindings.findChildViewById(rootView, id);
      if (indicatorView == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout's root is a RelativeLayout.
      return new FragmentBatteryTestBinding((RelativeLayout) rootView, SBView, animationButton,
          connectButton, disconnectButton, indicatorView, seekBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
