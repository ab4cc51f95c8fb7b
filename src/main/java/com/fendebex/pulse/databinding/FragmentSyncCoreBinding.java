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

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

/**
 * Views of fragment_sync_core, each set once at construction.
 */
public abstract class FragmentSyncCoreBinding extends ViewDataBinding {
  @NonNull
  public final Button btnManageInstrument;

  @NonNull
  public final Button btnManualSync;

  @NonNull
  public final Button btnSyncing;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvDescription2;

  @NonNull
  public final View viewShadow;

  /**
   * Argument order must match the subclass's index-based casts. Three Buttons and two TextViews in
   * a row mean a swap compiles but binds the wrong view.
   */
  protected FragmentSyncCoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnManageInstrument, Button btnManualSync, Button btnSyncing,
      HeaderView headerView, TextView tvDescription, TextView tvDescription2, View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnManageInstrument = btnManageInstrument;
    this.btnManualSync = btnManualSync;
    this.btnSyncing = btnSyncing;
    this.headerView = headerView;
    this.tvDescription = tvDescription;
    this.tvDescription2 = tvDescription2;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentSyncCoreBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component, which may be null.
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
  public static FragmentSyncCoreBinding inflate(@NonNull LayoutInflater inflater,
      Object bindingComponent) {
    // No parent: the root is returned detached, without parent layout params.
    return (FragmentSyncCoreBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_sync_core, null, false, bindingComponent);
  }

  @NonNull
  public static FragmentSyncCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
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
  public static FragmentSyncCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // When attachToRoot is true the inflater attaches the root to root; the binding is still
    // returned.
    return (FragmentSyncCoreBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_sync_core, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static FragmentSyncCoreBinding bind(@NonNull View view) {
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
  public static FragmentSyncCoreBinding bind(@NonNull View view, Object bindingComponent) {
    // Resolved through the fragment_sync_core layout id, so view should be that layout's root.
    return (FragmentSyncCoreBinding)bind(bindingComponent, view, R.layout.fragment_sync_core);
  }
}
