/*
 * Declares the typed fields and the inflate and bind entry points for
 * R.layout.fragment_first_step_user_streak, built on the data binding library's ViewDataBinding.
 * The class is abstract: inflateInternal and bind delegate to the library, which produces the
 * concrete instance. The overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads' logic.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentFirstStepUserStreakBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvStreakGoal;

  @NonNull
  public final TextView tvStreakGoalInfo;

  /**
   * _localFieldCount is forwarded to ViewDataBinding unchanged. The four view fields are stored as
   * given.
   */
  protected FragmentFirstStepUserStreakBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnNext, HeaderView headerView, RecyclerView rvStreakGoal,
      TextView tvStreakGoalInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.headerView = headerView;
    this.rvStreakGoal = rvStreakGoal;
    this.tvStreakGoalInfo = tvStreakGoalInfo;
  }

  /**
   * Unlike a plain ViewBinding, attachToRoot is passed straight to the library inflate call rather
   * than handled with addView.
   */
  @NonNull
  public static FragmentFirstStepUserStreakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFirstStepUserStreakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The explicit type argument fixes the generic return type of inflateInternal to this class.
    return ViewDataBinding.<FragmentFirstStepUserStreakBinding>inflateInternal(inflater, R.layout.fragment_first_step_user_streak, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFirstStepUserStreakBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFirstStepUserStreakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentFirstStepUserStreakBinding>inflateInternal(inflater, R.layout.fragment_first_step_user_streak, null, false, component);
  }

  public static FragmentFirstStepUserStreakBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFirstStepUserStreakBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The result of ViewDataBinding.bind is cast to this class for the given layout id. If the
    // library returns another type, the cast throws ClassCastException.
    return (FragmentFirstStepUserStreakBinding)bind(component, view, R.layout.fragment_first_step_user_streak);
  }
}
