/*
 * Declares the data binding type for a notification settings screen: each final field is one view
 * from the layout, from the permission dialog parts to the three switches and the vibration
 * strength radio group. Instances are not built directly; the static inflate and bind methods hand
 * the layout id to ViewDataBinding, which creates the concrete subclass and fills these fields
 * through the protected constructor. Overloads without a component argument use DataBindingUtil's
 * default component. Each inflate overload ends in inflateInternal with the same layout resource.
 * No bindable variables are declared here, so the view fields are the whole public surface.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public abstract class FragmentSettingsNotificationsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogConfirm;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout cl5;

  @NonNull
  public final ConstraintLayout clLightAlerts;

  @NonNull
  public final ConstraintLayout clMain;

  @NonNull
  public final ConstraintLayout clVibrationAlerts;

  @NonNull
  public final ConstraintLayout clVibrationStrength;

  @NonNull
  public final ConstraintLayout dialogPermission;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final AppCompatRadioButton rbDefault;

  @NonNull
  public final AppCompatRadioButton rbProminent;

  @NonNull
  public final RadioGroup rgVibration;

  @NonNull
  public final TealSwitchCompat swLightStatus;

  @NonNull
  public final TealSwitchCompat swStatus;

  @NonNull
  public final TealSwitchCompat swVibrationStatus;

  @NonNull
  public final AppCompatTextView tvAlertTitle;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvLightDescription;

  @NonNull
  public final AppCompatTextView tvLightTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvVibrationDescription;

  @NonNull
  public final AppCompatTextView tvVibrationStrengthTitle;

  @NonNull
  public final AppCompatTextView tvVibrationTitle;

  @NonNull
  public final View viewShadow;

  /**
   * Arguments arrive already cast to the field types; the subclass decides which mapped view goes
   * into each parameter, so the parameter order here and the order it passes them in must stay in
   * step.
   */
  protected FragmentSettingsNotificationsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDialogConfirm, ConstraintLayout cl1, ConstraintLayout cl5,
      ConstraintLayout clLightAlerts, ConstraintLayout clMain, ConstraintLayout clVibrationAlerts,
      ConstraintLayout clVibrationStrength, ConstraintLayout dialogPermission,
      HeaderView headerView, ImageView ivAction, View line1, View line2, View line3,
      AppCompatRadioButton rbDefault, AppCompatRadioButton rbProminent, RadioGroup rgVibration,
      TealSwitchCompat swLightStatus, TealSwitchCompat swStatus, TealSwitchCompat swVibrationStatus,
      AppCompatTextView tvAlertTitle, AppCompatTextView tvDescription,
      AppCompatTextView tvLightDescription, AppCompatTextView tvLightTitle,
      AppCompatTextView tvSubTitle, AppCompatTextView tvTitle,
      AppCompatTextView tvVibrationDescription, AppCompatTextView tvVibrationStrengthTitle,
      AppCompatTextView tvVibrationTitle, View viewShadow) {
    // The local field count tells ViewDataBinding how many observable slots to track. The concrete
    // subclass passes 0, since this layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogConfirm = btnDialogConfirm;
    this.cl1 = cl1;
    this.cl5 = cl5;
    this.clLightAlerts = clLightAlerts;
    this.clMain = clMain;
    this.clVibrationAlerts = clVibrationAlerts;
    this.clVibrationStrength = clVibrationStrength;
    this.dialogPermission = dialogPermission;
    this.headerView = headerView;
    this.ivAction = ivAction;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.rbDefault = rbDefault;
    this.rbProminent = rbProminent;
    this.rgVibration = rgVibration;
    this.swLightStatus = swLightStatus;
    this.swStatus = swStatus;
    this.swVibrationStatus = swVibrationStatus;
    this.tvAlertTitle = tvAlertTitle;
    this.tvDescription = tvDescription;
    this.tvLightDescription = tvLightDescription;
    this.tvLightTitle = tvLightTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.tvVibrationDescription = tvVibrationDescription;
    this.tvVibrationStrengthTitle = tvVibrationStrengthTitle;
    this.tvVibrationTitle = tvVibrationTitle;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentSettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent, so the result is a detached root with no container
    // layout params.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Same as the four-argument form, with the default component filled in.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the notifications layout under root and binds it in one step, returning the
    // concrete binding typed as this class. The component is passed through to the binding.
    return ViewDataBinding.<FragmentSettingsNotificationsBinding>inflateInternal(inflater, R.layout.fragment_settings_notifications, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsNotificationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the root gets no layout params from a container.
    return ViewDataBinding.<FragmentSettingsNotificationsBinding>inflateInternal(inflater, R.layout.fragment_settings_notifications, null, false, component);
  }

  public static FragmentSettingsNotificationsBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsNotificationsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id lets ViewDataBinding.bind create the matching binding, and the cast requires
    // that id to map to this type.
    return (FragmentSettingsNotificationsBinding)bind(component, view, R.layout.fragment_settings_notifications);
  }
}
