/*
 * Declares the data-binding base for a language row holding a single RadioButton, with one
 * bindable variable of type LanguageSettingsItem. Its setter is abstract and is written in the
 * implementing subclass, which turns the item into the button's state. Both non-deprecated inflate
 * overloads and the one-argument bind pass DataBindingUtil's default component to the deprecated
 * overloads. Those call ViewDataBinding's inflateInternal or bind with the row_lanugage_settings
 * layout.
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

public abstract class RowLanugageSettingsBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton rbLanguage;

  @Bindable
  protected LanguageSettingsItem mLanguageSettingsItem;

  protected RowLanugageSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton rbLanguage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rbLanguage = rbLanguage;
  }

  public abstract void setLanguageSettingsItem(@Nullable LanguageSettingsItem languageSettingsItem);

  @Nullable
  public LanguageSettingsItem getLanguageSettingsItem() {
    return mLanguageSettingsItem;
  }

  @NonNull
  public static RowLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static RowLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<RowLanugageSettingsBinding>inflateInternal(inflater, R.layout.row_lanugage_settings, parent, attachToParent, component);
  }

  @NonNull
  @Deprecated
  public static RowLanugageSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument overload with a null parent and no attaching, so the view comes
    // back detached.
    return ViewDataBinding.<RowLanugageSettingsBinding>inflateInternal(inflater, R.layout.row_lanugage_settings, null, false, component);
  }

  public static RowLanugageSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowLanugageSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind call picks the binding class registered for this layout; the cast assumes it
    // is a RowLanugageSettingsBinding.
    return (RowLanugageSettingsBinding)bind(component, view, R.layout.row_lanugage_settings);
  }
}
