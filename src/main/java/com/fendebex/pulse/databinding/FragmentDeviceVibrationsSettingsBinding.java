/*
 * Base data-binding class for the fragment_device_vibrations_settings layout. It exposes that
 * layout's views as final fields and keeps two @Bindable variables, a DeviceVibrationsViewModel
 * and a Constants object. The views come in fully resolved through the protected constructor. The
 * getters read the protected fields directly, and the setters are abstract, so how a new value is
 * stored and applied is left to the concrete subclass. Every inflate and bind overload resolves to
 * ViewDataBinding with this layout id. Those without a component argument use DataBindingUtil's
 * default component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;
import com.fendebex.pulse.ui.settings.device.devicehaptic.DeviceVibrationsViewModel;
import com.fendebex.pulse.utilities.Constants;

public abstract class FragmentDeviceVibrationsSettingsBinding extends ViewDataBinding {
  @NonNull
  public final AccentsMarker amAccentSettingsOne;

  @NonNull
  public final AccentsMarker amAccentSettingsThree;

  @NonNull
  public final AccentsMarker amAccentSettingsTwo;

  @NonNull
  public final CheckBox cbBmOne;

  @NonNull
  public final CheckBox cbBmThree;

  @NonNull
  public final CheckBox cbBmTwo;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final Group group1;

  @NonNull
  public final Group group2;

  @NonNull
  public final Group group3;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivDisable;

  @NonNull
  public final ImageView ivHaptic1;

  @NonNull
  public final ImageView ivHaptic2;

  @NonNull
  public final ImageView ivHaptic3;

  @NonNull
  public final ImageView ivLucrativeBg;

  @NonNull
  public final ImageView ivLucrativeFg;

  @NonNull
  public final LinearLayout llBm;

  @NonNull
  public final LinearLayout llLucrative;

  @NonNull
  public final RecyclerView rvHaptic;

  @NonNull
  public final SwitchCompat swMain;

  @NonNull
  public final TextView tvMessage1;

  @NonNull
  public final View vTemp;

  /**
   * This field has no initializer, so it stays null until a subclass's setVModel writes it. Code
   * that reads the model through getVModel must handle null.
   */
  @Bindable
  protected DeviceVibrationsViewModel mVModel;

  /**
   * Like mVModel, this starts as null and holds only what setConstants stores.
   */
  @Bindable
  protected Constants mConstants;

  /**
   * The argument order is a contract with the subclass that passes the found views. Adding,
   * removing or reordering a view needs this signature, the field assignments and that caller
   * changed together.
   */
  protected FragmentDeviceVibrationsSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccentsMarker amAccentSettingsOne, AccentsMarker amAccentSettingsThree,
      AccentsMarker amAccentSettingsTwo, CheckBox cbBmOne, CheckBox cbBmThree, CheckBox cbBmTwo,
      ConstraintLayout cl1, Group group1, Group group2, Group group3, HeaderView headerView,
      ImageView ivDisable, ImageView ivHaptic1, ImageView ivHaptic2, ImageView ivHaptic3,
      ImageView ivLucrativeBg, ImageView ivLucrativeFg, LinearLayout llBm, LinearLayout llLucrative,
      RecyclerView rvHaptic, SwitchCompat swMain, TextView tvMessage1, View vTemp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amAccentSettingsOne = amAccentSettingsOne;
    this.amAccentSettingsThree = amAccentSettingsThree;
    this.amAccentSettingsTwo = amAccentSettingsTwo;
    this.cbBmOne = cbBmOne;
    this.cbBmThree = cbBmThree;
    this.cbBmTwo = cbBmTwo;
    this.cl1 = cl1;
    this.group1 = group1;
    this.group2 = group2;
    this.group3 = group3;
    this.headerView = headerView;
    this.ivDisable = ivDisable;
    this.ivHaptic1 = ivHaptic1;
    this.ivHaptic2 = ivHaptic2;
    this.ivHaptic3 = ivHaptic3;
    this.ivLucrativeBg = ivLucrativeBg;
    this.ivLucrativeFg = ivLucrativeFg;
    this.llBm = llBm;
    this.llLucrative = llLucrative;
    this.rvHaptic = rvHaptic;
    this.swMain = swMain;
    this.tvMessage1 = tvMessage1;
    this.vTemp = vTemp;
  }

  /**
   * Abstract, so storing into mVModel is left to the implementation, and getVModel reflects only
   * what it writes. The annotation allows null to clear the model.
   */
  public abstract void setVModel(@Nullable DeviceVibrationsViewModel vModel);

  @Nullable
  public DeviceVibrationsViewModel getVModel() {
    // Returns the field as is, with no copy and no null check.
    return mVModel;
  }

  /**
   * Also abstract and nullable. After calling this, getConstants returns mConstants only as the
   * implementation writes it.
   */
  public abstract void setConstants(@Nullable Constants constants);

  @Nullable
  public Constants getConstants() {
    return mConstants;
  }

  @NonNull
  public static FragmentDeviceVibrationsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach request. The returned root is detached and has to be added to
    // a container by the caller.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceVibrationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Keeps the caller's root and attachToRoot, filling in only the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceVibrationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // One of the two places that name this layout id for inflation; every other inflate overload
    // reaches this one or the next. A different layout must be changed in both, and in bind.
    return ViewDataBinding.<FragmentDeviceVibrationsSettingsBinding>inflateInternal(inflater, R.layout.fragment_device_vibrations_settings, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceVibrationsSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceVibrationsSettingsBinding>inflateInternal(inflater, R.layout.fragment_device_vibrations_settings, null, false, component);
  }

  public static FragmentDeviceVibrationsSettingsBinding bind(@NonNull View view) {
    // For a view that is already inflated, such as one passed to a fragment's view-created
    // callback, this wraps it without inflating again.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceVibrationsSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_device_vibrations_settings, so the
    // binding for this layout id is this class. A view from another layout does not meet that
    // assumption.
    return (FragmentDeviceVibrationsSettingsBinding)bind(component, view, R.layout.fragment_device_vibrations_settings);
  }
}
