/*
 * Declares the data-binding contract for the row_icon_settings layout: typed fields for its views
 * plus one bindable IconSettingsItem variable. The setter is abstract, so the subclass decides how
 * a new item reaches the views. The static inflate and bind methods go through ViewDataBinding
 * with the layout ID, and the library supplies the concrete binding for that layout. Overloads
 * without a component argument use DataBindingUtil's default component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.appicons.IconSettingsItem;

public abstract class RowIconSettingsBinding extends ViewDataBinding {
  /**
   * Holds the current item, which is null until one is set. The subclass's setter writes it and
   * getIconSettingsItem reads it back.
   */
  @Bindable
  protected IconSettingsItem mIconSettingsItem;

  @NonNull
  public final FrameLayout flIcons;

  @NonNull
  public final ImageView ivIcons;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ImageView ivPlus;

  @NonNull
  public final RadioButton rbIcons;

  /**
   * _localFieldCount is passed straight through to ViewDataBinding along with the root and the
   * binding component.
   */
  protected RowIconSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout flIcons, ImageView ivIcons, ImageView ivLock, ImageView ivPlus,
      RadioButton rbIcons) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flIcons = flIcons;
    this.ivIcons = ivIcons;
    this.ivLock = ivLock;
    this.ivPlus = ivPlus;
    this.rbIcons = rbIcons;
  }

  /**
   * The implementation stores the item and schedules a rebind; null is accepted.
   */
  public abstract void setIconSettingsItem(@Nullable IconSettingsItem iconSettingsItem);

  @Nullable
  public IconSettingsItem getIconSettingsItem() {
    return mIconSettingsItem;
  }

  @NonNull
  public static RowIconSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowIconSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.row_icon_settings and returns the binding created for it.
    // attachToRoot behaves as it does with LayoutInflater.
    return ViewDataBinding.<RowIconSettingsBinding>inflateInternal(inflater, R.layout.row_icon_settings, root, attachToRoot, component);
  }

  @NonNull
  public static RowIconSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowIconSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowIconSettingsBinding>inflateInternal(inflater, R.layout.row_icon_settings, null, false, component);
  }

  @NonNull
  public static RowIconSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowIconSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for R.layout.row_icon_settings from the given view. The cast assumes
    // the view was inflated from that layout.
    return (RowIconSettingsBinding) bind(component, view, R.layout.row_icon_settings);
  }
}
