/*
 * Declares the typed view fields and the bindable view-model slot for the
 * fragment_metronome_tone_settings data-binding layout, and leaves setVModel to a concrete
 * subclass. Each non-deprecated inflate and bind overload supplies
 * DataBindingUtil.getDefaultComponent() and forwards to the deprecated overload that takes an
 * explicit component. Those overloads finish in a ViewDataBinding helper with this layout's id.
 * The view model is read back through getVModel from the protected mVModel field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;
import com.fendebex.pulse.ui.settings.app.tone.ToneSettingsFragmentViewModel;

/**
 * Abstract because setVModel has no body here, so any instance returned by these helpers is
 * necessarily a subclass.
 */
public abstract class FragmentMetronomeToneSettingsBinding extends ViewDataBinding {
  @NonNull
  public final AccentsMarker amAccentSettingsOne;

  @NonNull
  public final AccentsMarker amAccentSettingsThree;

  @NonNull
  public final AccentsMarker amAccentSettingsTwo;

  @NonNull
  public final CheckBox cbBmOne;

  @NonNull
  public final CheckBox cbBmThree;

  @NonNull
  public final CheckBox cbBmTwo;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivDisable;

  @NonNull
  public final ImageView ivVolMax;

  @NonNull
  public final ImageView ivVolMaxAccent;

  @NonNull
  public final ImageView ivVolMin;

  @NonNull
  public final ImageView ivVolMinAccent;

  @NonNull
  public final LinearLayout llBm;

  @NonNull
  public final RecyclerView rvAccentTones;

  @NonNull
  public final AppCompatSeekBar sbMasterVol;

  @NonNull
  public final SwitchCompat swMain;

  @NonNull
  public final TextView tvAccentToneOne;

  @NonNull
  public final TextView tvAccentToneThree;

  @NonNull
  public final TextView tvAccentToneTwo;

  @NonNull
  public final View vSep5;

  @NonNull
  public final View vTemp;

  @Bindable
  protected ToneSettingsFragmentViewModel mVModel;

  /**
   * Forwards the binding component, root view and _localFieldCount to ViewDataBinding, then stores
   * the views. The views arrive already resolved, so there are no null checks here.
   */
  protected FragmentMetronomeToneSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AccentsMarker amAccentSettingsOne, AccentsMarker amAccentSettingsThree,
      AccentsMarker amAccentSettingsTwo, CheckBox cbBmOne, CheckBox cbBmThree, CheckBox cbBmTwo,
      HeaderView headerView, ImageView ivDisable, ImageView ivVolMax, ImageView ivVolMaxAccent,
      ImageView ivVolMin, ImageView ivVolMinAccent, LinearLayout llBm, RecyclerView rvAccentTones,
      AppCompatSeekBar sbMasterVol, SwitchCompat swMain, TextView tvAccentToneOne,
      TextView tvAccentToneThree, TextView tvAccentToneTwo, View vSep5, View vTemp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.amAccentSettingsOne = amAccentSettingsOne;
    this.amAccentSettingsThree = amAccentSettingsThree;
    this.amAccentSettingsTwo = amAccentSettingsTwo;
    this.cbBmOne = cbBmOne;
    this.cbBmThree = cbBmThree;
    this.cbBmTwo = cbBmTwo;
    this.headerView = headerView;
    this.ivDisable = ivDisable;
    this.ivVolMax = ivVolMax;
    this.ivVolMaxAccent = ivVolMaxAccent;
    this.ivVolMin = ivVolMin;
    this.ivVolMinAccent = ivVolMinAccent;
    this.llBm = llBm;
    this.rvAccentTones = rvAccentTones;
    this.sbMasterVol = sbMasterVol;
    this.swMain = swMain;
    this.tvAccentToneOne = tvAccentToneOne;
    this.tvAccentToneThree = tvAccentToneThree;
    this.tvAccentToneTwo = tvAccentToneTwo;
    this.vSep5 = vSep5;
    this.vTemp = vTemp;
  }

  /**
   * Accepts null; what storing a model triggers is decided by the implementing subclass.
   */
  public abstract void setVModel(@Nullable ToneSettingsFragmentViewModel vModel);

  @Nullable
  public ToneSettingsFragmentViewModel getVModel() {
    return mVModel;
  }

  /**
   * root and attachToRoot pass through unchanged, so when attachToRoot is true the helper attaches
   * the inflated tree to root.
   */
  @NonNull
  public static FragmentMetronomeToneSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMetronomeToneSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding created for it, typed as
    // this class.
    return ViewDataBinding.<FragmentMetronomeToneSettingsBinding>inflateInternal(inflater, R.layout.fragment_metronome_tone_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMetronomeToneSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMetronomeToneSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and false, so the inflated tree gets no parent layout params and is not
    // attached anywhere.
    return ViewDataBinding.<FragmentMetronomeToneSettingsBinding>inflateInternal(inflater, R.layout.fragment_metronome_tone_settings, null, false, component);
  }

  @NonNull
  public static FragmentMetronomeToneSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMetronomeToneSettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The static ViewDataBinding.bind returns the general binding type. The cast relies on the
    // view having been inflated from this layout id.
    return (FragmentMetronomeToneSettingsBinding)bind(component, view, R.layout.fragment_metronome_tone_settings);
  }
}
