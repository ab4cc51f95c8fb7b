/*
 * Declares the typed data binding for the row_settings_one_action layout: an image, three
 * AppCompatTextViews and a plain View, held in final fields. The static inflate and bind overloads
 * fill in DataBindingUtil's default component when none is given. They then pass the layout id to
 * ViewDataBinding, which inflates or maps the views and returns an instance of this type.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class RowSettingsOneActionBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final AppCompatTextView tvActionTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Typed only as View, so callers get no widget-specific methods from this field.
   */
  @NonNull
  public final View vTemp;

  /**
   * The five view arguments arrive in this parameter order, whatever slot order the concrete
   * subclass reads them from.
   */
  protected RowSettingsOneActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivAction, AppCompatTextView tvActionTitle, AppCompatTextView tvSubTitle,
      AppCompatTextView tvTitle, View vTemp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivAction = ivAction;
    this.tvActionTitle = tvActionTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vTemp = vTemp;
  }

  @NonNull
  public static RowSettingsOneActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RowSettingsOneActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Forwards parent and attachToParent unchanged; only the component is filled in with the
    // default.
    return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsOneActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RowSettingsOneActionBinding>inflateInternal(inflater, R.layout.row_settings_one_action, parent, attachToParent, component);
  }

  @Deprecated
  @NonNull
  public static RowSettingsOneActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, matching the single-argument inflate.
    return ViewDataBinding.<RowSettingsOneActionBinding>inflateInternal(inflater, R.layout.row_settings_one_action, null, false, component);
  }

  @NonNull
  public static RowSettingsOneActionBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsOneActionBinding bind(@NonNull View view, @Nullable Object component) {
    // Maps an existing view as the root of row_settings_one_action; the cast narrows the
    // ViewDataBinding result to this type.
    return (RowSettingsOneActionBinding)bind(component, view, R.layout.row_settings_one_action);
  }
}
