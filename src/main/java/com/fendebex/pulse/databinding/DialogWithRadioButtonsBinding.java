/*
 * Data-binding base class for the dialog_with_radio_buttons layout. It holds final references to
 * the title image and title text, the radio group with its two radio buttons, and the positive and
 * negative text buttons. Each inflate overload ends in ViewDataBinding.inflateInternal with that
 * layout id, and the overloads without a component pass DataBindingUtil's default one. The bind
 * overloads attach to a view that has already been inflated. The constructor is protected and
 * receives views already located, so a concrete subclass does the lookup.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class DialogWithRadioButtonsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivTitle;

  @NonNull
  public final RadioButton rbSixtySeconds;

  @NonNull
  public final RadioGroup rgOptions;

  @NonNull
  public final RadioButton rvOne;

  @NonNull
  public final AppCompatTextView tvNegativeButton;

  @NonNull
  public final AppCompatTextView tvPositiveButton;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * The seven views arrive already cast and in this parameter order, so a subclass must pass them
   * in exactly this sequence; _localFieldCount goes straight to ViewDataBinding.
   */
  protected DialogWithRadioButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivTitle, RadioButton rbSixtySeconds, RadioGroup rgOptions, RadioButton rvOne,
      AppCompatTextView tvNegativeButton, AppCompatTextView tvPositiveButton,
      AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivTitle = ivTitle;
    this.rbSixtySeconds = rbSixtySeconds;
    this.rgOptions = rgOptions;
    this.rvOne = rvOne;
    this.tvNegativeButton = tvNegativeButton;
    this.tvPositiveButton = tvPositiveButton;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static DialogWithRadioButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogWithRadioButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the inflated view is not added to root, and root only supplies
    // layout parameters.
    return ViewDataBinding.<DialogWithRadioButtonsBinding>inflateInternal(inflater, R.layout.dialog_with_radio_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static DialogWithRadioButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogWithRadioButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned binding's root is detached and has no parent
    // layout parameters.
    return ViewDataBinding.<DialogWithRadioButtonsBinding>inflateInternal(inflater, R.layout.dialog_with_radio_buttons, null, false, component);
  }

  public static DialogWithRadioButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogWithRadioButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from dialog_with_radio_buttons; any other layout
    // yields a different binding type and the cast fails.
    return (DialogWithRadioButtonsBinding)bind(component, view, R.layout.dialog_with_radio_buttons);
  }
}
