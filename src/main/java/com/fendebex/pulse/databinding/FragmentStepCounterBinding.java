/*
 * Declares the typed view references for the step-counter data-binding layout and the static
 * factories that build a binding for it. Each inflate and bind overload without a component
 * argument fetches DataBindingUtil's default component and forwards to the deprecated overload
 * that takes one. Only those deprecated overloads call into ViewDataBinding, and they cast the
 * result to this abstract type. The public view fields are final and are filled once by the
 * protected constructor from a subclass that maps the layout, so callers reach each view directly
 * instead of searching by id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public abstract class FragmentStepCounterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogConfirm;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout clAlert;

  @NonNull
  public final ConstraintLayout clHealthConnectSync;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView icHealth;

  @NonNull
  public final ImageView ivAlertIcon;

  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final TealSwitchCompat swStatus;

  @NonNull
  public final TealSwitchCompat swStatus2;

  @NonNull
  public final AppCompatTextView tvAlertSubTitle;

  @NonNull
  public final AppCompatTextView tvAlertTitle;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final AppCompatTextView tvDescription2;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitle2;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields it must track. Several
   * arguments share a type, such as swStatus and swStatus2 or the six text views, so a swapped
   * pair would still compile but would wire the wrong view into a field.
   */
  protected FragmentStepCounterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDialogConfirm, ConstraintLayout cl1, ConstraintLayout clAlert,
      ConstraintLayout clHealthConnectSync, HeaderView headerView, ImageView icHealth,
      ImageView ivAlertIcon, View line1, View line2, TealSwitchCompat swStatus,
      TealSwitchCompat swStatus2, AppCompatTextView tvAlertSubTitle, AppCompatTextView tvAlertTitle,
      AppCompatTextView tvDescription, AppCompatTextView tvDescription2, AppCompatTextView tvTitle,
      AppCompatTextView tvTitle2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogConfirm = btnDialogConfirm;
    this.cl1 = cl1;
    this.clAlert = clAlert;
    this.clHealthConnectSync = clHealthConnectSync;
    this.headerView = headerView;
    this.icHealth = icHealth;
    this.ivAlertIcon = ivAlertIcon;
    this.line1 = line1;
    this.line2 = line2;
    this.swStatus = swStatus;
    this.swStatus2 = swStatus2;
    this.tvAlertSubTitle = tvAlertSubTitle;
    this.tvAlertTitle = tvAlertTitle;
    this.tvDescription = tvDescription;
    this.tvDescription2 = tvDescription2;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
  }

  @NonNull
  public static FragmentStepCounterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes have no parent to resolve against and
    // the view is not attached anywhere.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   *
   * @param bindingComponent The data binding component instance.
   * @deprecated Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead, and pass in
   * a `DataBindingComponent` if required.
   */
  @NonNull
  @Deprecated
  public static FragmentStepCounterBinding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // The layout id fragment_step_counter decides which binding is built for the inflated root.
    return (FragmentStepCounterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_step_counter, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentStepCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a parent, the parent supplies layout params, and attachToRoot decides whether the view
    // is also added to it.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   *
   * @param bindingComponent The data binding component instance.
   * @deprecated Use
   * {@link #inflate(LayoutInflater, ViewGroup, boolean)} instead, and pass in
   * a `DataBindingComponent` if required.
   */
  @NonNull
  @Deprecated
  public static FragmentStepCounterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // This uses the same layout id as the parentless form, so both paths give the same binding
    // type.
    return (FragmentStepCounterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_step_counter, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentStepCounterBinding bind(@NonNull View view) {
    // This binds a view of this layout that is already inflated instead of inflating a new one.
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   *
   * @param bindingComponent The data binding component instance.
   * @deprecated Use {@link #bind(View)} instead, and pass in a `DataBindingComponent` if required.
   */
  @NonNull
  @Deprecated
  public static FragmentStepCounterBinding bind(@NonNull View view, Object bindingComponent) {
    // The argument order (Object, View, int) resolves to ViewDataBinding's bind, not to this
    // class's overloads, and the layout id tells it which binding to create.
    return (FragmentStepCounterBinding)bind(bindingComponent, view, R.layout.fragment_step_counter);
  }
}
