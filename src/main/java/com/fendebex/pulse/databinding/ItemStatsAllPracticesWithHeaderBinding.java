/*
 * Declares the typed surface of a data-binding layout that holds a RecyclerView and an included
 * header, and leaves the binding logic to a subclass. Every inflate overload funnels into
 * ViewDataBinding.inflateInternal, and every bind overload into ViewDataBinding.bind, each with
 * the same layout resource. When the caller gives no component, DataBindingUtil's default
 * component is filled in. The returned object is whatever binding the library associates with that
 * layout, cast to this type.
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

public abstract class ItemStatsAllPracticesWithHeaderBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvAllSessions;

  /**
   * Holds the binding of the included header layout, not a plain View, so callers reach the
   * header's children through it.
   */
  @NonNull
  public final LayoutAllPracticeSessionsHeaderBinding statsHeader;

  /**
   * Subclasses pass the number of observable fields they track. The two view fields are set once
   * here and never reassigned.
   */
  protected ItemStatsAllPracticesWithHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView rvAllSessions,
      LayoutAllPracticeSessionsHeaderBinding statsHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvAllSessions = rvAllSessions;
    this.statsHeader = statsHeader;
  }

  @NonNull
  public static ItemStatsAllPracticesWithHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Goes through the two-argument overload, so it inflates with no parent and without attaching.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemStatsAllPracticesWithHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemStatsAllPracticesWithHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The library inflates this layout and returns the binding registered for it; the generic
    // argument only types that result.
    return ViewDataBinding.<ItemStatsAllPracticesWithHeaderBinding>inflateInternal(inflater, R.layout.item_stats_all_practices_with_header, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemStatsAllPracticesWithHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemStatsAllPracticesWithHeaderBinding>inflateInternal(inflater, R.layout.item_stats_all_practices_with_header, null, false, component);
  }

  @NonNull
  public static ItemStatsAllPracticesWithHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemStatsAllPracticesWithHeaderBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Uses the layout ID to select the binding, and the cast assumes the result is this type or a
    // subclass of it.
    return (ItemStatsAllPracticesWithHeaderBinding)bind(component, view, R.layout.item_stats_all_practices_with_header);
  }
}
