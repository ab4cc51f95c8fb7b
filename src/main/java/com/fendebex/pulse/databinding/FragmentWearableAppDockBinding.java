/*
 * Declares the typed fields and factory methods for the fragment_wearable_app_dock layout on top
 * of the data binding library's ViewDataBinding. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with this layout id, and every bind overload ends in
 * ViewDataBinding.bind, using DataBindingUtil.getDefaultComponent when no component is given. The
 * class is abstract, so its fields are filled through the protected constructor by a subclass.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentWearableAppDockBinding extends ViewDataBinding {
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView rvAppDock;

  @NonNull
  public final View viewShadow;

  /**
   * Hands the component, root and local field count to ViewDataBinding before storing the three
   * views.
   */
  protected FragmentWearableAppDockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      HeaderView headerView, RecyclerView rvAppDock, View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerView = headerView;
    this.rvAppDock = rvAppDock;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentWearableAppDockBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, which inflates with a null root and attachToRoot false.
    return FragmentWearableAppDockBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentWearableAppDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return FragmentWearableAppDockBinding.inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWearableAppDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWearableAppDockBinding>inflateInternal(inflater, R.layout.fragment_wearable_app_dock, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentWearableAppDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentWearableAppDockBinding>inflateInternal(inflater, R.layout.fragment_wearable_app_dock, null, false, component);
  }

  public static FragmentWearableAppDockBinding bind(@NonNull View view) {
    return FragmentWearableAppDockBinding.bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentWearableAppDockBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on ViewDataBinding.bind returning a binding for this layout id; unlike the
    // inflate overloads, the result is not annotated non-null.
    return (FragmentWearableAppDockBinding)bind(component, view, R.layout.fragment_wearable_app_dock);
  }
}
