/*
 * Declares the data binding type for the theme settings screen. It exposes the header, three theme
 * radio buttons, their radio group, a subtitle and two plain views as final fields. It also
 * carries one bindable variable, the ThemeSettingsViewModel, which the concrete subclass stores
 * and uses to check the radio buttons. Instances come from the static inflate and bind methods,
 * which pass the fragment_settings_theme layout id to ViewDataBinding and fall back to
 * DataBindingUtil's default component when none is given.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.settings.app.theme.ThemeSettingsViewModel;

public abstract class FragmentSettingsThemeBinding extends ViewDataBinding {
  /**
   * Write this through setThemeViewModel: a direct assignment sets no dirty bit, so the radio
   * buttons would not follow it until some other rebind runs.
   */
  @Bindable
  protected ThemeSettingsViewModel mThemeViewModel;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RadioButton rbDark;

  @NonNull
  public final RadioButton rbLight;

  @NonNull
  public final RadioButton rbSystem;

  @NonNull
  public final RadioGroup rgThemes;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final View vTemp;

  @NonNull
  public final View viewShadow;

  protected FragmentSettingsThemeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, HeaderView headerView, RadioButton rbDark, RadioButton rbLight,
      RadioButton rbSystem, RadioGroup rgThemes, AppCompatTextView tvSubTitle, View vTemp,
      View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerView = headerView;
    this.rbDark = rbDark;
    this.rbLight = rbLight;
    this.rbSystem = rbSystem;
    this.rgThemes = rgThemes;
    this.tvSubTitle = tvSubTitle;
    this.vTemp = vTemp;
    this.viewShadow = viewShadow;
  }

  /**
   * The concrete binding stores the model, marks it dirty and requests a rebind.
   */
  public abstract void setThemeViewModel(@Nullable ThemeSettingsViewModel themeViewModel);

  @Nullable
  public ThemeSettingsViewModel getThemeViewModel() {
    // Returns null until a model has been set.
    return mThemeViewModel;
  }

  @NonNull
  public static FragmentSettingsThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default component and no parent, so the root is detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSettingsThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the theme layout under root and binds it in one step, returning the concrete
    // binding typed as this class.
    return ViewDataBinding.<FragmentSettingsThemeBinding>inflateInternal(inflater, R.layout.fragment_settings_theme, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentSettingsThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingsThemeBinding>inflateInternal(inflater, R.layout.fragment_settings_theme, null, false, component);
  }

  public static FragmentSettingsThemeBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingsThemeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast requires the theme layout id to map to this binding type.
    return (FragmentSettingsThemeBinding)bind(component, view, R.layout.fragment_settings_theme);
  }
}
