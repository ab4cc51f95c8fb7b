/*
 * Holds typed references to the views of the fragment_accentsettings layout, plus two bindable
 * values for the layout's binding expressions: a view model and a Constants object. The static
 * inflate and bind methods pass the layout id to ViewDataBinding's inflateInternal or bind. Those
 * calls build the binding and hand the views to the protected constructor. The constructor stores
 * each view in a final field, so the view references stay fixed for the binding's life. The two
 * bindable values are read through plain getters and supplied through abstract setters that a
 * subclass must implement.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;
import com.fendebex.pulse.ui.settings.app.accent.AccentSettingFragmentViewModel;
import com.fendebex.pulse.utilities.Constants;

/**
 * Abstract because the two setters have no body here, so any instance of this type is one of a
 * concrete subclass.
 */
public abstract class FragmentAccentsettingsBinding extends ViewDataBinding {
  @NonNull
  public final AccentsMarker amAccentSettingsOne;

  @NonNull
  public final AccentsMarker amAccentSettingsThree;

  @NonNull
  public final AccentsMarker amAccentSettingsTwo;

  /**
   * cbBmOne, cbBmThree and cbBmTwo, like the tvBm text views below, come in One, Three, Two order:
   * alphabetical, not numeric. The constructor expects them in that same order.
   */
  @NonNull
  public final CheckBox cbBmOne;

  @NonNull
  public final CheckBox cbBmThree;

  @NonNull
  public final CheckBox cbBmTwo;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final AppCompatTextView itemLabel;

  @NonNull
  public final ImageView ivColorDisable;

  @NonNull
  public final ImageView ivDisable;

  @NonNull
  public final ImageView ivMetro1;

  @NonNull
  public final ImageView ivMetro2;

  @NonNull
  public final ImageView ivMetro3;

  @NonNull
  public final ImageView ivMetro4;

  @NonNull
  public final ImageView ivMetro5;

  @NonNull
  public final LinearLayout llBm;

  @NonNull
  public final LinearLayout llMain;

  @NonNull
  public final LinearLayout llMetro1;

  @NonNull
  public final LinearLayout llMetro2;

  @NonNull
  public final SwitchCompat swAccentMarker;

  @NonNull
  public final SwitchCompat swFlashBeatCounter;

  @NonNull
  public final SwitchCompat swFlashCameraLED;

  @NonNull
  public final SwitchCompat swFlashDisplay;

  /**
   * swMain is the only TealSwitchCompat field; the four other sw fields are plain SwitchCompat, so
   * code that needs the TealSwitchCompat type must go through swMain.
   */
  @NonNull
  public final TealSwitchCompat swMain;

  @NonNull
  public final TextView tvAccentHighlighter;

  @NonNull
  public final TextView tvBmOneAccentMaker;

  @NonNull
  public final TextView tvBmOneBeatCounter;

  @NonNull
  public final TextView tvBmOneCameraLED;

  @NonNull
  public final TextView tvBmOneDisplay;

  @NonNull
  public final TextView tvBmOneOff;

  @NonNull
  public final TextView tvBmThreeAccentMaker;

  @NonNull
  public final TextView tvBmThreeBeatCounter;

  @NonNull
  public final TextView tvBmThreeCameraLED;

  @NonNull
  public final TextView tvBmThreeDisplay;

  @NonNull
  public final TextView tvBmThreeOff;

  @NonNull
  public final TextView tvBmTwoAccentMaker;

  @NonNull
  public final TextView tvBmTwoBeatCounter;

  @NonNull
  public final TextView tvBmTwoCameraLED;

  @NonNull
  public final TextView tvBmTwoDisplay;

  @NonNull
  public final TextView tvBmTwoOff;

  @NonNull
  public final TextView tvDeviceSyncText;

  @NonNull
  public final TextView tvFlashHelpText;

  @NonNull
  public final TextView tvHelpText;

  @NonNull
  public final View vSep2;

  @NonNull
  public final View vSep3;

  @NonNull
  public final View vSep4;

  @NonNull
  public final View vSep5;

  @NonNull
  public final View vTemp;

  /**
   * Returned as is by getVModel, which gives null until this field is assigned.
   */
  @Bindable
  protected AccentSettingFragmentViewModel mVModel;

  /**
   * Like mVModel, returned unchanged by getConstants and null until assigned; being protected, a
   * subclass can write it directly.
   */
  @Bindable
  protected Constants mConstants;

  /**
   * Parameters arrive in the same alphabetical order as the fields. Many of them share a type
   * (three AccentsMarker, five ImageView, many TextView), so swapping two still compiles but ties
   * a field to the wrong view. Callers must keep this exact order.
   */
  protected FragmentAccentsettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AccentsMarker amAccentSettingsOne, AccentsMarker amAccentSettingsThree,
      AccentsMarker amAccentSettingsTwo, CheckBox cbBmOne, CheckBox cbBmThree, CheckBox cbBmTwo,
      HeaderView headerView, AppCompatTextView itemLabel, ImageView ivColorDisable,
      ImageView ivDisable, ImageView ivMetro1, ImageView ivMetro2, ImageView ivMetro3,
      ImageView ivMetro4, ImageView ivMetro5, LinearLayout llBm, LinearLayout llMain,
      LinearLayout llMetro1, LinearLayout llMetro2, SwitchCompat swAccentMarker,
      SwitchCompat swFlashBeatCounter, SwitchCompat swFlashCameraLED, SwitchCompat swFlashDisplay,
      TealSwitchCompat swMain, TextView tvAccentHighlighter, TextView tvBmOneAccentMaker,
      TextView tvBmOneBeatCounter, TextView tvBmOneCameraLED, TextView tvBmOneDisplay,
      TextView tvBmOneOff, TextView tvBmThreeAccentMaker, TextView tvBmThreeBeatCounter,
      TextView tvBmThreeCameraLED, TextView tvBmThreeDisplay, TextView tvBmThreeOff,
      TextView tvBmTwoAccentMaker, TextView tvBmTwoBeatCounter, TextView tvBmTwoCameraLED,
      TextView tvBmTwoDisplay, TextView tvBmTwoOff, TextView tvDeviceSyncText,
      TextView tvFlashHelpText, TextView tvHelpText, View vSep2, View vSep3, View vSep4, View vSep5,
      View vTemp) {
    // The base class receives the binding component, the root view and the number of local
    // observable fields it tracks, before any view field is assigned.
    super(_bindingComponent, _root, _localFieldCount);
    this.amAccentSettingsOne = amAccentSettingsOne;
    this.amAccentSettingsThree = amAccentSettingsThree;
    this.amAccentSettingsTwo = amAccentSettingsTwo;
    this.cbBmOne = cbBmOne;
    this.cbBmThree = cbBmThree;
    this.cbBmTwo = cbBmTwo;
    this.headerView = headerView;
    this.itemLabel = itemLabel;
    this.ivColorDisable = ivColorDisable;
    this.ivDisable = ivDisable;
    this.ivMetro1 = ivMetro1;
    this.ivMetro2 = ivMetro2;
    this.ivMetro3 = ivMetro3;
    this.ivMetro4 = ivMetro4;
    this.ivMetro5 = ivMetro5;
    this.llBm = llBm;
    this.llMain = llMain;
    this.llMetro1 = llMetro1;
    this.llMetro2 = llMetro2;
    this.swAccentMarker = swAccentMarker;
    this.swFlashBeatCounter = swFlashBeatCounter;
    this.swFlashCameraLED = swFlashCameraLED;
    this.swFlashDisplay = swFlashDisplay;
    this.swMain = swMain;
    this.tvAccentHighlighter = tvAccentHighlighter;
    this.tvBmOneAccentMaker = tvBmOneAccentMaker;
    this.tvBmOneBeatCounter = tvBmOneBeatCounter;
    this.tvBmOneCameraLED = tvBmOneCameraLED;
    this.tvBmOneDisplay = tvBmOneDisplay;
    this.tvBmOneOff = tvBmOneOff;
    this.tvBmThreeAccentMaker = tvBmThreeAccentMaker;
    this.tvBmThreeBeatCounter = tvBmThreeBeatCounter;
    this.tvBmThreeCameraLED = tvBmThreeCameraLED;
    this.tvBmThreeDisplay = tvBmThreeDisplay;
    this.tvBmThreeOff = tvBmThreeOff;
    this.tvBmTwoAccentMaker = tvBmTwoAccentMaker;
    this.tvBmTwoBeatCounter = tvBmTwoBeatCounter;
    this.tvBmTwoCameraLED = tvBmTwoCameraLED;
    this.tvBmTwoDisplay = tvBmTwoDisplay;
    this.tvBmTwoOff = tvBmTwoOff;
    this.tvDeviceSyncText = tvDeviceSyncText;
    this.tvFlashHelpText = tvFlashHelpText;
    this.tvHelpText = tvHelpText;
    this.vSep2 = vSep2;
    this.vSep3 = vSep3;
    this.vSep4 = vSep4;
    this.vSep5 = vSep5;
    this.vTemp = vTemp;
  }

  /**
   * Left to the subclass, which decides how the value is stored and whether bound views refresh;
   * getVModel only reads mVModel back.
   */
  public abstract void setVModel(@Nullable AccentSettingFragmentViewModel vModel);

  @Nullable
  public AccentSettingFragmentViewModel getVModel() {
    return mVModel;
  }

  /**
   * Same contract as setVModel, for the value that getConstants returns.
   */
  public abstract void setConstants(@Nullable Constants constants);

  @Nullable
  public Constants getConstants() {
    return mConstants;
  }

  /**
   * Fills in the default binding component and follows the same path as the four-argument
   * overload.
   */
  @NonNull
  public static FragmentAccentsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * behavior is same as {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
   */
  @NonNull
  @Deprecated
  public static FragmentAccentsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent,
      @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_accentsettings with the given parent and attach
    // flag, then binds the result. With attachToParent true, the new root ends up inside parent.
    return ViewDataBinding.<FragmentAccentsettingsBinding>inflateInternal(inflater, R.layout.fragment_accentsettings, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentAccentsettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root's layout attributes are not turned into layout params, and
    // the caller must attach the root itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * behavior is same as {@link #inflate(LayoutInflater)}.
   */
  @NonNull
  @Deprecated
  public static FragmentAccentsettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false leaves the inflated root detached from any view tree.
    return ViewDataBinding.<FragmentAccentsettingsBinding>inflateInternal(inflater, R.layout.fragment_accentsettings, null, false, component);
  }

  public static FragmentAccentsettingsBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, using the default component; the view should come
    // from fragment_accentsettings.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * behavior is same as {@link #bind(View)}.
   */
  @Deprecated
  public static FragmentAccentsettingsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells ViewDataBinding.bind which binding to build for this view, and the cast
    // narrows its ViewDataBinding result to this type.
    return (FragmentAccentsettingsBinding)bind(component, view, R.layout.fragment_accentsettings);
  }
}
