/*
 * Abstract binding for the fragment_tracking_first_time layout. It exposes four view fields, which
 * a subclass fills through the protected constructor. Its static inflate and bind factories pass
 * through ViewDataBinding with either the default component from DataBindingUtil or a
 * caller-supplied one. Each factory resolves to the same layout resource, so any binding it
 * returns is built from that layout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentTrackingFirstTimeBinding extends ViewDataBinding {
  public final Button btnNext;

  public final HeaderView header;

  public final AppCompatImageView ivOnboardingPlaceholder;

  public final AppCompatTextView tvTrackingFirstTimeSubtitle;

  /**
   * _localFieldCount is passed straight to ViewDataBinding. The Impl subclass passes 0 because
   * nothing is observed.
   */
  protected FragmentTrackingFirstTimeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnNext, HeaderView header,
      AppCompatImageView ivOnboardingPlaceholder, AppCompatTextView tvTrackingFirstTimeSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.header = header;
    this.ivOnboardingPlaceholder = ivOnboardingPlaceholder;
    this.tvTrackingFirstTimeSubtitle = tvTrackingFirstTimeSubtitle;
  }

  @NonNull
  public static FragmentTrackingFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component from DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTrackingFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_tracking_first_time and returns the binding
    // created for its root. attachToRoot follows LayoutInflater rules, so root may be null only
    // when it is false.
    return ViewDataBinding.<FragmentTrackingFirstTimeBinding>inflateInternal(inflater, R.layout.fragment_tracking_first_time, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTrackingFirstTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is inflated detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTrackingFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTrackingFirstTimeBinding>inflateInternal(inflater, R.layout.fragment_tracking_first_time, null, false, component);
  }

  @NonNull
  public static FragmentTrackingFirstTimeBinding bind(@NonNull View view) {
    // Binds a view that was already inflated, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTrackingFirstTimeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when view comes from fragment_tracking_first_time, because the lookup is
    // keyed by that layout id.
    return (FragmentTrackingFirstTimeBinding)bind(component, view, R.layout.fragment_tracking_first_time);
  }
}
