/*
 * Declares the typed view holder for the step-counter onboarding layout on top of the data-binding
 * library's ViewDataBinding rather than plain view binding. Every factory leads to one of two
 * ViewDataBinding entry points: the inflate overloads reach inflateInternal with this layout's id,
 * and the bind overloads reach ViewDataBinding's bind with the same id. Overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(), so the deprecated
 * component-taking forms hold the general case.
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

/**
 * Abstract, with its views set only through the protected constructor, so callers get instances
 * from the static factories, which cast what ViewDataBinding produces for this layout to this
 * type.
 */
public abstract class FragmentStepCounterOnboardingBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDialogConfirm;

  @NonNull
  public final Button btnStepCounterOnboarding;

  @NonNull
  public final ConstraintLayout cl1;

  @NonNull
  public final ConstraintLayout clAlert;

  @NonNull
  public final ConstraintLayout clHealthConnectSync;

  @NonNull
  public final HeaderView header;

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
  public final AppCompatTextView tvDescription2;

  @NonNull
  public final AppCompatTextView tvStepCounterOnboarding;

  @NonNull
  public final AppCompatTextView tvStepCounterSubtitle;

  @NonNull
  public final AppCompatTextView tvStepCounterTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView tvTitle2;

  @NonNull
  public final View vStepCounterGradient;

  /**
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding; the view
   * arguments are stored as given, with no check for a missing view here.
   */
  protected FragmentStepCounterOnboardingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDialogConfirm, Button btnStepCounterOnboarding,
      ConstraintLayout cl1, ConstraintLayout clAlert, ConstraintLayout clHealthConnectSync,
      HeaderView header, ImageView icHealth, ImageView ivAlertIcon, View line1, View line2,
      TealSwitchCompat swStatus, TealSwitchCompat swStatus2, AppCompatTextView tvAlertSubTitle,
      AppCompatTextView tvAlertTitle, AppCompatTextView tvDescription2,
      AppCompatTextView tvStepCounterOnboarding, AppCompatTextView tvStepCounterSubtitle,
      AppCompatTextView tvStepCounterTitle, AppCompatTextView tvTitle, AppCompatTextView tvTitle2,
      View vStepCounterGradient) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDialogConfirm = btnDialogConfirm;
    this.btnStepCounterOnboarding = btnStepCounterOnboarding;
    this.cl1 = cl1;
    this.clAlert = clAlert;
    this.clHealthConnectSync = clHealthConnectSync;
    this.header = header;
    this.icHealth = icHealth;
    this.ivAlertIcon = ivAlertIcon;
    this.line1 = line1;
    this.line2 = line2;
    this.swStatus = swStatus;
    this.swStatus2 = swStatus2;
    this.tvAlertSubTitle = tvAlertSubTitle;
    this.tvAlertTitle = tvAlertTitle;
    this.tvDescription2 = tvDescription2;
    this.tvStepCounterOnboarding = tvStepCounterOnboarding;
    this.tvStepCounterSubtitle = tvStepCounterSubtitle;
    this.tvStepCounterTitle = tvStepCounterTitle;
    this.tvTitle = tvTitle;
    this.tvTitle2 = tvTitle2;
    this.vStepCounterGradient = vStepCounterGradient;
  }

  /**
   * Uses the default binding component, so it gives the same result as calling the four-argument
   * form with DataBindingUtil.getDefaultComponent().
   */
  @NonNull
  public static FragmentStepCounterOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The component is passed on to ViewDataBinding, and it may be null.
   */
  @Deprecated
  @NonNull
  public static FragmentStepCounterOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // No required-view check runs here; the layout id, root and attach flag go to inflateInternal,
    // which does the inflation and any attaching to root.
    return ViewDataBinding.<FragmentStepCounterOnboardingBinding>inflateInternal(inflater, R.layout.fragment_step_counter_onboarding, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, using the default component.
   */
  @NonNull
  public static FragmentStepCounterOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStepCounterOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root is neither attached nor given layout params by a
    // container.
    return ViewDataBinding.<FragmentStepCounterOnboardingBinding>inflateInternal(inflater, R.layout.fragment_step_counter_onboarding, null, false, component);
  }

  /**
   * Uses the default component; view is expected to be the root of a
   * fragment_step_counter_onboarding tree, since that layout id is what the delegate passes on.
   */
  public static FragmentStepCounterOnboardingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStepCounterOnboardingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding's bind which layout the view belongs to, and its result
    // is cast down to this type.
    return (FragmentStepCounterOnboardingBinding)bind(component, view, R.layout.fragment_step_counter_onboarding);
  }
}
