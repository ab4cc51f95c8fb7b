/*
 * Declares the data binding type for the raw_lanugage_settings layout: a radio button field plus a
 * bindable LanguageSettingsItem variable whose setter a subclass provides. Every static factory
 * goes through ViewDataBinding, either inflating the layout or binding an existing view. Each
 * overload without a component argument supplies DataBindingUtil's default component. The item is
 * read back from mLanguageSettingsItem, which the subclass setter writes.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.settings.app.language.LanguageSettingsItem;

public abstract class RawLanugageSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton rbLanguage;

  /**
   * Written by the subclass setter and read by getLanguageSettingsItem; it may be null.
   */
  @Bindable
  protected LanguageSettingsItem mLanguageSettingsItem;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks; it is passed straight
   * to ViewDataBinding.
   */
  protected RawLanugageSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton rbLanguage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rbLanguage = rbLanguage;
  }

  /**
   * The implementing subclass stores the item, marks it dirty and schedules a rebind of the radio
   * button.
   */
  public abstract void setLanguageSettingsItem(@Nullable LanguageSettingsItem languageSettingsItem);

  @Nullable
  public LanguageSettingsItem getLanguageSettingsItem() {
    return mLanguageSettingsItem;
  }

  @NonNull
  public static RawLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RawLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // ViewDataBinding.inflateInternal inflates raw_lanugage_settings and returns the matching
    // binding object, attaching to root only when attachToRoot is true.
    return ViewDataBinding.<RawLanugageSettingsBinding>inflateInternal(inflater, R.layout.raw_lanugage_settings, root, attachToRoot, component);
  }

  @NonNull
  public static RawLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RawLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RawLanugageSettingsBinding>inflateInternal(inflater, R.layout.raw_lanugage_settings, null, false, component);
  }

  public static RawLanugageSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RawLanugageSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells ViewDataBinding which binding class to create for the given view.
    return (RawLanugageSettingsBinding)bind(component, view, R.layout.raw_lanugage_settings);
  }
}
