/*
 * Typed holder for the variant picker's views. The subclass looks each view up and passes it to
 * the protected constructor, while the static inflate and bind methods create instances. Overloads
 * without a component use DataBindingUtil's default component and forward to the ones that take
 * one. Those call ViewDataBinding.inflateInternal or bind with the
 * dialog_fragment_product_variants layout id, and the mapper turns that id into the concrete
 * binding.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.sample.R;

/**
 * Binding for the dialog_fragment_product_variants layout, the variant picker: title, radio group, list and two action buttons.
 * The views are set once by the subclass constructor and never reassigned.
 */
public abstract class DialogFragmentProductVariantsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAction1;

  @NonNull
  public final Button btnAction2;

  @NonNull
  public final RecyclerView productVariantsRecyclerView;

  @NonNull
  public final RadioGroup radioGroupVariants;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount is the number of observed fields, which ViewDataBinding uses to size its
   * listener storage; this layout's subclass passes 0.
   */
  protected DialogFragmentProductVariantsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAction1, Button btnAction2,
      RecyclerView productVariantsRecyclerView, RadioGroup radioGroupVariants, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction1 = btnAction1;
    this.btnAction2 = btnAction2;
    this.productVariantsRecyclerView = productVariantsRecyclerView;
    this.radioGroupVariants = radioGroupVariants;
    this.tvTitle = tvTitle;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with a null root it is returned
   * unattached.
   */
  @NonNull
  public static DialogFragmentProductVariantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentProductVariantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is whatever binding the mapper builds for this layout; DataBinderMapperImpl
    // builds DialogFragmentProductVariantsBindingImpl, which is why the cast is safe.
    return ViewDataBinding.<DialogFragmentProductVariantsBinding>inflateInternal(inflater, R.layout.dialog_fragment_product_variants, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentProductVariantsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogFragmentProductVariantsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is passed, so the layout's root layout parameters are not resolved against a
    // container, and the view comes back detached.
    return ViewDataBinding.<DialogFragmentProductVariantsBinding>inflateInternal(inflater, R.layout.dialog_fragment_product_variants, null, false, component);
  }

  public static DialogFragmentProductVariantsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentProductVariantsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper returns the Impl for this layout id; a view whose tag does
    // not match the expected layout tag makes the mapper throw instead.
    return (DialogFragmentProductVariantsBinding)bind(component, view, R.layout.dialog_fragment_product_variants);
  }
}
