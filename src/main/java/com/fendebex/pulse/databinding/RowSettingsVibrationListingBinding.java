/*
 * Declares the data-binding holder type for the row_settings_vibration_listing layout, exposing
 * two image views, a name text view and a ruler view as final fields. The fields are filled by a
 * subclass through the protected constructor. Each static entry point routes through
 * ViewDataBinding: inflate calls inflateInternal, bind calls ViewDataBinding.bind. The overloads
 * without a component argument fill it in from DataBindingUtil.getDefaultComponent().
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

@SuppressWarnings("deprecation")
public abstract class RowSettingsVibrationListingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivHaptic;

  @NonNull
  public final ImageView ivSelection;

  @NonNull
  public final TextView tvVibrationName;

  @NonNull
  public final View vRuler;

  /**
   * _localFieldCount is passed to ViewDataBinding and sets how many observable local fields the
   * binding tracks.
   */
  protected RowSettingsVibrationListingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivHaptic, ImageView ivSelection, TextView tvVibrationName, View vRuler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivHaptic = ivHaptic;
    this.ivSelection = ivSelection;
    this.tvVibrationName = tvVibrationName;
    this.vRuler = vRuler;
  }

  @NonNull
  public static RowSettingsVibrationListingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, using the default binding component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsVibrationListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The layout is identified by its resource id, so inflateInternal can pick the binding for
    // this layout. The result is never attached here because parent is null.
    return ViewDataBinding.<RowSettingsVibrationListingBinding>inflateInternal(inflater, R.layout.row_settings_vibration_listing, null, false, component);
  }

  @NonNull
  public static RowSettingsVibrationListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component and keeps the caller's parent and attach choice.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsVibrationListingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Unlike the view-binding classes in this package, attachment is passed straight through to
    // inflateInternal rather than done with a separate addView.
    return ViewDataBinding.<RowSettingsVibrationListingBinding>inflateInternal(inflater, R.layout.row_settings_vibration_listing, parent, attachToParent, component);
  }

  @NonNull
  public static RowSettingsVibrationListingBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RowSettingsVibrationListingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind is keyed by the layout id, and its result is cast to this type; a view
    // from a different layout would not produce a matching binding.
    return (RowSettingsVibrationListingBinding) ViewDataBinding.bind(component, view, R.layout.row_settings_vibration_listing);
  }
}
