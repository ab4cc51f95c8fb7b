/*
 * Declares the data-binding class for the fragment_onboarding_bpm_tap layout: public final fields
 * for seven views, plus static factories that inflate or bind that layout. The class is abstract.
 * The library's inflate and bind helpers build the concrete subclass, which fills the fields
 * through the protected constructor. Overloads without a component argument delegate to the ones
 * that take a component, passing DataBindingUtil's default component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentOnboardingBpmTapBinding extends ViewDataBinding {
  @NonNull
  public final Button btnWaiting;

  @NonNull
  public final HeaderView header;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final AppCompatTextView tvOnboardingPulsePlayPauseSuccess;

  @NonNull
  public final AppCompatTextView tvOnboardingSubtitle;

  @NonNull
  public final AppCompatTextView tvOnboardingTextOnBottom;

  @NonNull
  public final AppCompatTextView tvOnboardingTitle;

  /**
   * _localFieldCount tells the base class how many observable fields the binding tracks; the
   * subclass passes zero. The view parameters must arrive in field order, because four of them
   * share the AppCompatTextView type and a swap would still compile.
   */
  protected FragmentOnboardingBpmTapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnWaiting, HeaderView header, Button nextButton,
      AppCompatTextView tvOnboardingPulsePlayPauseSuccess, AppCompatTextView tvOnboardingSubtitle,
      AppCompatTextView tvOnboardingTextOnBottom, AppCompatTextView tvOnboardingTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnWaiting = btnWaiting;
    this.header = header;
    this.nextButton = nextButton;
    this.tvOnboardingPulsePlayPauseSuccess = tvOnboardingPulsePlayPauseSuccess;
    this.tvOnboardingSubtitle = tvOnboardingSubtitle;
    this.tvOnboardingTextOnBottom = tvOnboardingTextOnBottom;
    this.tvOnboardingTitle = tvOnboardingTitle;
  }

  @NonNull
  public static FragmentOnboardingBpmTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplies the default component, then follows the four-argument path.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBpmTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout into parent, attaching only when asked, and returns the
    // binding for it.
    return ViewDataBinding.<FragmentOnboardingBpmTapBinding>inflateInternal(inflater, R.layout.fragment_onboarding_bpm_tap, parent, attachToParent, component);
  }

  @NonNull
  public static FragmentOnboardingBpmTapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentOnboardingBpmTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path with no parent and no attaching, so the root is returned standalone.
    return ViewDataBinding.<FragmentOnboardingBpmTapBinding>inflateInternal(inflater, R.layout.fragment_onboarding_bpm_tap, null, false, component);
  }

  public static FragmentOnboardingBpmTapBinding bind(@NonNull View view) {
    // For a view already inflated from this layout; uses the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentOnboardingBpmTapBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind picks the binding by the layout id and returns a ViewDataBinding, so the cast
    // narrows it to this type.
    return (FragmentOnboardingBpmTapBinding)bind(component, view, R.layout.fragment_onboarding_bpm_tap);
  }
}
