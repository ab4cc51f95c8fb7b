/*
 * Typed base for a data-binding layout that exposes a single AppCompatTextView, leaving dirty
 * tracking and view setup to a subclass. The inflate overloads chain down to
 * ViewDataBinding.inflateInternal with this layout's resource, and the bind overloads chain down
 * to ViewDataBinding.bind. Both substitute DataBindingUtil's default component when none is given.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class ItemTealTextBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView tvText;

  /**
   * The field is set once here from the views the subclass has mapped.
   */
  protected ItemTealTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView tvText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvText = tvText;
  }

  @NonNull
  public static ItemTealTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemTealTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the deprecated overload that takes a component; that overload is where the
    // layout ID is chosen.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTealTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTealTextBinding>inflateInternal(inflater, R.layout.item_teal_text, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ItemTealTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attach.
    return ViewDataBinding.<ItemTealTextBinding>inflateInternal(inflater, R.layout.item_teal_text, null, false, component);
  }

  @NonNull
  public static ItemTealTextBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTealTextBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the binding the library creates for this layout is an ItemTealTextBinding.
    return (ItemTealTextBinding)bind(component, view, R.layout.item_teal_text);
  }
}
