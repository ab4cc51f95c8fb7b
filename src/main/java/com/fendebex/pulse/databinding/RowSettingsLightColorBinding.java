/*
 * Declares the typed data binding for the row_settings_light_color layout and exposes
 * ivLightIndicator and tvColor as final fields. The static inflate and bind methods choose a
 * binding component, by default DataBindingUtil.getDefaultComponent(). They then pass the work to
 * ViewDataBinding, which inflates or maps the layout and returns an instance of this type.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class RowSettingsLightColorBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivLightIndicator;

  @NonNull
  public final TextView tvColor;

  /**
   * _localFieldCount goes to ViewDataBinding, which sizes its tracking of observable fields from
   * it; the view fields are set once and never change.
   */
  protected RowSettingsLightColorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivLightIndicator, TextView tvColor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivLightIndicator = ivLightIndicator;
    this.tvColor = tvColor;
  }

  @NonNull
  public static RowSettingsLightColorBinding inflate(@NonNull LayoutInflater inflater) {
    // Callers that pass no component get whatever default component DataBindingUtil currently
    // holds.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RowSettingsLightColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same routing as the no-parent overload, but the parent and attach flag are passed through to
    // inflateInternal.
    return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsLightColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RowSettingsLightColorBinding>inflateInternal(inflater, R.layout.row_settings_light_color, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static RowSettingsLightColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowSettingsLightColorBinding>inflateInternal(inflater, R.layout.row_settings_light_color, null, false, component);
  }

  @NonNull
  public static RowSettingsLightColorBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsLightColorBinding bind(@NonNull View view, @Nullable Object component) {
    // Treats the given view as the root of row_settings_light_color; the cast narrows the
    // ViewDataBinding result to this type.
    return (RowSettingsLightColorBinding)bind(component, view, R.layout.row_settings_light_color);
  }
}
