/*
 * Gives typed access to the fragment_device_haptic layout: a LinearLayout root with a settings top
 * bar, a haptics header view, a master switch and its title, a scroll view, and two included
 * option blocks. bind resolves the plain children directly. It wraps the coreOptions and
 * pulseOptions includes in their own binding classes by calling their bind methods on the views it
 * found. Lookups run in a fixed order and stop at the first failure, so the constructor only ever
 * receives fully resolved children.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SBSettingsTopView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.ui.settings.device.DeviceHapticsView;

public final class FragmentDeviceHapticBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included core options block; reach its rows through this instead of
   * looking them up on the root.
   */
  @NonNull
  public final FragmentDeviceHapticCoreOptionsBinding coreOptions;

  @NonNull
  public final TealSwitchCompat masterSwitchView;

  @NonNull
  public final TextView masterTitleTextView;

  /**
   * Nested binding for the included pulse options block, which holds its own row bindings.
   */
  @NonNull
  public final FragmentDeviceHapticPulseOptionsBinding pulseOptions;

  @NonNull
  public final SBSettingsTopView sbSettingsTopView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final DeviceHapticsView topView;

  private FragmentDeviceHapticBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentDeviceHapticCoreOptionsBinding coreOptions,
      @NonNull TealSwitchCompat masterSwitchView, @NonNull TextView masterTitleTextView,
      @NonNull FragmentDeviceHapticPulseOptionsBinding pulseOptions,
      @NonNull SBSettingsTopView sbSettingsTopView, @NonNull ScrollView scrollView,
      @NonNull DeviceHapticsView topView) {
    this.rootView = rootView;
    this.coreOptions = coreOptions;
    this.masterSwitchView = masterSwitchView;
    this.masterTitleTextView = masterTitleTextView;
    this.pulseOptions = pulseOptions;
    this.sbSettingsTopView = sbSettingsTopView;
    this.scrollView = scrollView;
    this.topView = topView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceHapticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceHapticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false so the root is added only once, below; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_haptic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceHapticBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.coreOptions;
      // Found as a plain View because it is an include whose own children are resolved by the
      // nested binding class.
      View coreOptions = ViewBindings.findChildViewById(rootView, id);
      if (coreOptions == null) {
        break missingId;
      }
      // The nested bind runs before masterSwitchView is even looked up, so any exception it raises
      // for the include's own children propagates from here first.
      FragmentDeviceHapticCoreOptionsBinding binding_coreOptions = FragmentDeviceHapticCoreOptionsBinding.bind(coreOptions);

      id = R.id.masterSwitchView;
      TealSwitchCompat masterSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (masterSwitchView == null) {
        break missingId;
      }

      id = R.id.masterTitleTextView;
      TextView masterTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (masterTitleTextView == null) {
        break missingId;
      }

      id = R.id.pulseOptions;
      View pulseOptions = ViewBindings.findChildViewById(rootView, id);
      if (pulseOptions == null) {
        break missingId;
      }
      // Same pattern as coreOptions: a failure inside the pulse options include propagates here,
      // before sbSettingsTopView, scrollView and topView are checked.
      FragmentDeviceHapticPulseOptionsBinding binding_pulseOptions = FragmentDeviceHapticPulseOptionsBinding.bind(pulseOptions);

      id = R.id.sbSettingsTopView;
      SBSettingsTopView sbSettingsTopView = ViewBindings.findChildViewById(rootView, id);
      if (sbSettingsTopView == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topView;
      DeviceHapticsView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      // Casts to LinearLayout, which throws ClassCastException for any other root type.
      return new FragmentDeviceHapticBinding((LinearLayout) rootView, binding_coreOptions,
          masterSwitchView, masterTitleTextView, binding_pulseOptions, sbSettingsTopView, scrollView,
          topView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
