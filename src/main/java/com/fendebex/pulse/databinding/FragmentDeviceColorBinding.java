/*
 * Declares the typed view fields and the two bindable variables for the device color screen, plus
 * the static entry points that inflate or attach its layout. Each factory passes the layout
 * resource to the data binding library, which builds the concrete subclass. That subclass supplies
 * the view objects to the constructor and implements the two setters, so the getters here only
 * return whatever was last stored.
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
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;
import com.fendebex.pulse.ui.settings.device.devicecolor.DeviceColorViewModel;
import com.fendebex.pulse.utilities.Constants;

public abstract class FragmentDeviceColorBinding extends ViewDataBinding {
  @NonNull
  public final AccentsMarker amAccentSettingsOne;

  @NonNull
  public final AccentsMarker amAccentSettingsThree;

  @NonNull
  public final AccentsMarker amAccentSettingsTwo;

  /**
   * The implementation wires the three checkboxes to bmClicked with indexes 1, 2 and 3, in the
   * order One, Two, Three.
   */
  @NonNull
  public final CheckBox cbBmOne;

  @NonNull
  public final CheckBox cbBmThree;

  @NonNull
  public final CheckBox cbBmTwo;

  @NonNull
  public final Group group1;

  @NonNull
  public final Group group2;

  @NonNull
  public final HeaderView headerView;

  /**
   * The implementation shows this image only while the view model's visual settings status is
   * false.
   */
  @NonNull
  public final ImageView ivDisable;

  @NonNull
  public final ImageView ivLight1;

  @NonNull
  public final ImageView ivLight2;

  @NonNull
  public final ImageView ivLight3;

  @NonNull
  public final LinearLayout llBm;

  @NonNull
  public final RecyclerView rvColors;

  /**
   * Mirrors the visual settings status and sends its clicks to the view model.
   */
  @NonNull
  public final SwitchCompat swMain;

  @NonNull
  public final TextView tvDesc2;

  @NonNull
  public final TextView tvMessage1;

  @NonNull
  public final TextView tvTitle1;

  @NonNull
  public final TextView tvTitle2;

  @NonNull
  public final View vTemp;

  /**
   * Both variables start null and change only through the abstract setters; the implementation
   * maps them to variable ids 1 and 5.
   */
  @Bindable
  protected Constants mConstants;

  @Bindable
  protected DeviceColorViewModel mVModel;

  /**
   * _localFieldCount is the number of observed slots the subclass tracks. The views follow the
   * alphabetical order of the field names, so callers must pass them in exactly that order.
   */
  protected FragmentDeviceColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AccentsMarker amAccentSettingsOne, AccentsMarker amAccentSettingsThree,
      AccentsMarker amAccentSettingsTwo, CheckBox cbBmOne, CheckBox cbBmThree, CheckBox cbBmTwo,
      Group group1, Group group2, HeaderView headerView, ImageView ivDisable, ImageView ivLight1,
      ImageView ivLight2, ImageView ivLight3, LinearLayout llBm, RecyclerView rvColors,
      SwitchCompat swMain, TextView tvDesc2, TextView tvMessage1, TextView tvTitle1,
      TextView tvTitle2, View vTemp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amAccentSettingsOne = amAccentSettingsOne;
    this.amAccentSettingsThree = amAccentSettingsThree;
    this.amAccentSettingsTwo = amAccentSettingsTwo;
    this.cbBmOne = cbBmOne;
    this.cbBmThree = cbBmThree;
    this.cbBmTwo = cbBmTwo;
    this.group1 = group1;
    this.group2 = group2;
    this.headerView = headerView;
    this.ivDisable = ivDisable;
    this.ivLight1 = ivLight1;
    this.ivLight2 = ivLight2;
    this.ivLight3 = ivLight3;
    this.llBm = llBm;
    this.rvColors = rvColors;
    this.swMain = swMain;
    this.tvDesc2 = tvDesc2;
    this.tvMessage1 = tvMessage1;
    this.tvTitle1 = tvTitle1;
    this.tvTitle2 = tvTitle2;
    this.vTemp = vTemp;
  }

  @NonNull
  public static FragmentDeviceColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Falls back to the process-wide default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters and, when attachToRoot is true, becomes the parent of the
    // inflated layout.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The library picks the binding class registered for this layout, which makes the cast hold.
    return (FragmentDeviceColorBinding)ViewDataBinding.<FragmentDeviceColorBinding>inflateInternal(inflater, R.layout.fragment_device_color, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (FragmentDeviceColorBinding)ViewDataBinding.<FragmentDeviceColorBinding>inflateInternal(inflater, R.layout.fragment_device_color, null, false, component);
  }

  public static FragmentDeviceColorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceColorBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must come from fragment_device_color, since that layout id selects the binding
    // class to build.
    return (FragmentDeviceColorBinding)bind(component, view, R.layout.fragment_device_color);
  }

  @Nullable
  public Constants getConstants() {
    // Returns whatever setConstants last stored, or null before the first call.
    return mConstants;
  }

  @Nullable
  public DeviceColorViewModel getVModel() {
    return mVModel;
  }

  public abstract void setConstants(@Nullable Constants constants);

  /**
   * Implemented by the subclass, which decides whether a new model triggers a rebind.
   */
  public abstract void setVModel(@Nullable DeviceColorViewModel vModel);
}
