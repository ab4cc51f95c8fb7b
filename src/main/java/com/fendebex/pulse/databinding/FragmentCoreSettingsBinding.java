/*
 * Declares the data-binding type for the fragment_core_settings layout. Its public fields
 * reference the header, device image and status views, the battery and device texts, progress
 * indicators and a RecyclerView. Creation goes through the static inflate and bind methods, not
 * the protected constructor. Those that take no component fill in
 * DataBindingUtil.getDefaultComponent(). All of them pass R.layout.fragment_core_settings to
 * ViewDataBinding, which builds the instance and sets the fields once.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SbDeviceStatusView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Abstract, so instances come only from ViewDataBinding's inflate and bind helpers for this layout
 * ID.
 */
public abstract class FragmentCoreSettingsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clTop;

  @NonNull
  public final FrameLayout flImage;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final AVLoadingIndicatorView indicatorView;

  @NonNull
  public final ImageView ivDeviceImage;

  @NonNull
  public final ProgressBar pbProgress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SbDeviceStatusView svDeviceStatus;

  @NonNull
  public final TextView tvBatteryStatus;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvDeviceType;

  @NonNull
  public final TextView tvDeviceVersion;

  @NonNull
  public final View vTemp;

  /**
   * The first three arguments go straight to ViewDataBinding. The rest are stored unchecked, even
   * though the fields are marked non-null and the parameters are not.
   */
  protected FragmentCoreSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clTop, FrameLayout flImage, HeaderView headerView,
      AVLoadingIndicatorView indicatorView, ImageView ivDeviceImage, ProgressBar pbProgress,
      RecyclerView recyclerView, SbDeviceStatusView svDeviceStatus, TextView tvBatteryStatus,
      TextView tvDeviceName, TextView tvDeviceType, TextView tvDeviceVersion, View vTemp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clTop = clTop;
    this.flImage = flImage;
    this.headerView = headerView;
    this.indicatorView = indicatorView;
    this.ivDeviceImage = ivDeviceImage;
    this.pbProgress = pbProgress;
    this.recyclerView = recyclerView;
    this.svDeviceStatus = svDeviceStatus;
    this.tvBatteryStatus = tvBatteryStatus;
    this.tvDeviceName = tvDeviceName;
    this.tvDeviceType = tvDeviceType;
    this.tvDeviceVersion = tvDeviceVersion;
    this.vTemp = vTemp;
  }

  @NonNull
  public static FragmentCoreSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component and then the two-argument form, which inflates with no
    // parent and no attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentCoreSettingsBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Adds the default component, then reaches inflateInternal through the deprecated
    // four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCoreSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout ID with the given parent and attach flag, then
    // binds the result with component.
    return ViewDataBinding.<FragmentCoreSettingsBinding>inflateInternal(inflater, R.layout.fragment_core_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentCoreSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Like the four-argument form, but with a null parent and attachToRoot false, so nothing is
    // attached.
    return ViewDataBinding.<FragmentCoreSettingsBinding>inflateInternal(inflater, R.layout.fragment_core_settings, null, false, component);
  }

  public static FragmentCoreSettingsBinding bind(@NonNull View view) {
    // Uses the default component, matching what the component-free inflate methods use.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCoreSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Calls ViewDataBinding's static bind with this layout ID and casts the result to this type.
    return (FragmentCoreSettingsBinding)bind(component, view, R.layout.fragment_core_settings);
  }
}
