/*
 * Declares typed, non-null references to the views of the wake lock settings layout. It also
 * offers static factories that either inflate R.layout.fragment_device_wakelock or bind an already
 * inflated view of it, returning a subclass that fills these fields. Overloads without a component
 * argument pass DataBindingUtil's default component, and the inflater-only forms never attach the
 * result to a parent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

/**
 * Fields are final and set once in the constructor, so they stay valid for the life of the binding
 * and need no lookup by id.
 */
public abstract class FragmentDeviceWakelockBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout cl2;

  @NonNull
  public final ConstraintLayout clInteractionWake;

  @NonNull
  public final ConstraintLayout clMetronomeWake;

  @NonNull
  public final ConstraintLayout clWakeLock;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TealSwitchCompat swStatus;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvInteractionWakeDescription;

  @NonNull
  public final AppCompatTextView tvInteractionWakeTitle;

  @NonNull
  public final AppCompatTextView tvMetronomeWakeDescription;

  @NonNull
  public final AppCompatTextView tvMetronomeWakeTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View viewShadow;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks. The view arguments
   * must arrive in this order: several share a type, so a swapped argument would still compile.
   */
  protected FragmentDeviceWakelockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout cl1, ConstraintLayout cl2, ConstraintLayout clInteractionWake,
      ConstraintLayout clMetronomeWake, ConstraintLayout clWakeLock, HeaderView headerView,
      TealSwitchCompat swStatus, AppCompatTextView tvDescription,
      AppCompatTextView tvInteractionWakeDescription, AppCompatTextView tvInteractionWakeTitle,
      AppCompatTextView tvMetronomeWakeDescription, AppCompatTextView tvMetronomeWakeTitle,
      AppCompatTextView tvTitle, View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cl1 = cl1;
    this.cl2 = cl2;
    this.clInteractionWake = clInteractionWake;
    this.clMetronomeWake = clMetronomeWake;
    this.clWakeLock = clWakeLock;
    this.headerView = headerView;
    this.swStatus = swStatus;
    this.tvDescription = tvDescription;
    this.tvInteractionWakeDescription = tvInteractionWakeDescription;
    this.tvInteractionWakeTitle = tvInteractionWakeTitle;
    this.tvMetronomeWakeDescription = tvMetronomeWakeDescription;
    this.tvMetronomeWakeTitle = tvMetronomeWakeTitle;
    this.tvTitle = tvTitle;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentDeviceWakelockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. When attachToRoot is false, root only supplies layout
    // parameters to the inflated view.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceWakelockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceWakelockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id lets the library choose the binding class that matches this layout.
    return ViewDataBinding.<FragmentDeviceWakelockBinding>inflateInternal(inflater, R.layout.fragment_device_wakelock, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceWakelockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceWakelockBinding>inflateInternal(inflater, R.layout.fragment_device_wakelock, null, false, component);
  }

  public static FragmentDeviceWakelockBinding bind(@NonNull View view) {
    // The view must be the root of a fragment_device_wakelock layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceWakelockBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding found for this layout is of this type.
    return (FragmentDeviceWakelockBinding)bind(component, view, R.layout.fragment_device_wakelock);
  }
}
