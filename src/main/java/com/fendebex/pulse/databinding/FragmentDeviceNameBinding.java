/*
 * Declares the views of the fragment_device_name layout as a data-binding base class: an edit
 * field, a header, two text views and two plain views. Each static inflate and bind overload only
 * picks a layout id and a binding component. It then hands off to ViewDataBinding, which returns
 * the binding instance for that layout. The overloads without a component argument pass
 * DataBindingUtil's default component.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public abstract class FragmentDeviceNameBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etName;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final AppCompatTextView tvCharacters;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final View vTemp;

  @NonNull
  public final View viewShadow;

  /**
   * _localFieldCount is the number of observable slots ViewDataBinding reserves for change
   * tracking. The view arguments arrive already looked up and cast, and are only stored here.
   */
  protected FragmentDeviceNameBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText etName, HeaderView headerView, AppCompatTextView tvCharacters,
      AppCompatTextView tvDescription, View vTemp, View viewShadow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etName = etName;
    this.headerView = headerView;
    this.tvCharacters = tvCharacters;
    this.tvDescription = tvDescription;
    this.vTemp = vTemp;
    this.viewShadow = viewShadow;
  }

  @NonNull
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Chains into the deprecated component overload at 191, which inflates with no parent and
    // leaves the view detached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both deprecated inflate overloads end in inflateInternal with R.layout.fragment_device_name.
    // Pointing this class at another layout means changing that id here, in the next overload and
    // in bind.
    return ViewDataBinding.<FragmentDeviceNameBinding>inflateInternal(inflater, R.layout.fragment_device_name, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceNameBinding>inflateInternal(inflater, R.layout.fragment_device_name, null, false, component);
  }

  public static FragmentDeviceNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceNameBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only while the lookup for this layout id yields a FragmentDeviceNameBinding.
    // Binding a view from a different layout would break it.
    return (FragmentDeviceNameBinding)bind(component, view, R.layout.fragment_device_name);
  }
}
