/*
 * Declares the data-binding class for fragment_onboarding_bpm_wheel, with public final fields for
 * twelve views, among them the bpm text views and the arrow and back images. The class is
 * abstract, so it is created by the library's inflate and bind helpers, which pass the mapped
 * views through the protected constructor. Factories without a component argument delegate to the
 * overloads that take one, supplying DataBindingUtil's default component. The component-taking
 * overloads are deprecated.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentOnboardingBpmWheelBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView bpmValueView;

  @NonNull
  public final TextView bpmView;

  @NonNull
  public final Button btnWaiting;

  @NonNull
  public final HeaderView header;

  @NonNull
  public final ImageView leftArrowView;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageView rightArrowView;

  @NonNull
  public final AppCompatTextView tvOnboardingPulsePlayPauseSuccess;

  @NonNull
  public final AppCompatTextView tvOnboardingSubtitle;

  @NonNull
  public final AppCompatTextView tvOnboardingTextOnBottom;

  @NonNull
  public final AppCompatTextView tvOnboardingTitle;

  /**
   * Parameter order matches field order, and callers must keep each view in its position.
   * Neighbouring parameters share types (two TextViews, three ImageViews, four
   * AppCompatTextViews), so a swap would still compile.
   */
  protected FragmentOnboardingBpmWheelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView backImage, TextView bpmValueView, TextView bpmView,
      Button btnWaiting, HeaderView header, ImageView leftArrowView, Button nextButton,
      ImageView rightArrowView, AppCompatTextView tvOnboardingPulsePlayPauseSuccess,
      AppCompatTextView tvOnboardingSubtitle, AppCompatTextView tvOnboardingTextOnBottom,
      AppCompatTextView tvOnboardingTitle) {
    // The local field count goes to the base class, which sizes its tracking of observable fields
    // by it.
    super(_bindingComponent, _root, _localFieldCount);
    this.backImage = backImage;
    this.bpmValueView = bpmValueView;
    this.bpmView = bpmView;
    this.btnWaiting = btnWaiting;
    this.header = header;
    this.leftArrowView = leftArrowView;
    this.nextButton = nextButton;
    this.rightArrowView = rightArrowView;
    this.tvOnboardingPulsePlayPauseSuccess = tvOnboardingPulsePlayPauseSuccess;
    this.tvOnboardingSubtitle = tvOnboardingSubtitle;
    this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
    this.tvOnboardingTitle = tvOnboardingTitle;
  }

  @NonNull
  public static FragmentOnboardingBpmWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Delegates with the default component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBpmWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout into parent, attaching it when asked, and returns its
    // binding.
    return ViewDataBinding.<FragmentOnboardingBpmWheelBinding>inflateInternal(inflater, R.layout.fragment_onboarding_bpm_wheel, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentOnboardingBpmWheelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBpmWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the root comes back standalone.
    return ViewDataBinding.<FragmentOnboardingBpmWheelBinding>inflateInternal(inflater, R.layout.fragment_onboarding_bpm_wheel, null, false, component);
  }

  public static FragmentOnboardingBpmWheelBinding bind(@NonNull View view) {
    // For a view already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingBpmWheelBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind returns a ViewDataBinding chosen by layout id; the cast narrows it to this
    // type.
    return (FragmentOnboardingBpmWheelBinding)bind(component, view, R.layout.fragment_onboarding_bpm_wheel);
  }
}
