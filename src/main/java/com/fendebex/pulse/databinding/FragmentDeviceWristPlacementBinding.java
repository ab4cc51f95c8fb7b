/*
 * Holds typed references to the wrist placement layout's header, subtitle, shadow view and a
 * RadioGroup with left and right wrist buttons. It offers factories that inflate
 * R.layout.fragment_device_wrist_placement or bind an existing view of it. The component-free
 * overloads use DataBindingUtil's default component, while the deprecated ones take the component
 * explicitly.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentDeviceWristPlacementBinding extends ViewDataBinding {
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final AppCompatRadioButton rbLeftWrist;

  @NonNull
  public final AppCompatRadioButton rbRightWrist;

  @NonNull
  public final RadioGroup rgWristPlacement;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final View viewShadow;

  /**
   * The two radio buttons share a type, so passing them in swapped order would compile but mix up
   * left and right.
   */
  protected FragmentDeviceWristPlacementBinding(Object _bindingComponent, View _root,
      int _localFieldCount, HeaderView headerView, AppCompatRadioButton rbLeftWrist,
      AppCompatRadioButton rbRightWrist, RadioGroup rgWristPlacement,
      AppCompatTextView tvSubTitle, View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerView = headerView;
    this.rbLeftWrist = rbLeftWrist;
    this.rbRightWrist = rbRightWrist;
    this.rgWristPlacement = rgWristPlacement;
    this.tvSubTitle = tvSubTitle;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentDeviceWristPlacementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters, and attachToRoot decides whether the inflated view is added
    // to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceWristPlacementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceWristPlacementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceWristPlacementBinding>inflateInternal(inflater, R.layout.fragment_device_wrist_placement, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceWristPlacementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the caller must attach the returned view.
    return ViewDataBinding.<FragmentDeviceWristPlacementBinding>inflateInternal(inflater, R.layout.fragment_device_wrist_placement, null, false, component);
  }

  public static FragmentDeviceWristPlacementBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceWristPlacementBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the binding found for the view; the view must come from
    // fragment_device_wrist_placement.
    return (FragmentDeviceWristPlacementBinding)bind(component, view, R.layout.fragment_device_wrist_placement);
  }
}
