/*
 * Holds typed references to the stack-buttons dialog's views and provides static factories for
 * them. The inflate overloads inflate R.layout.dialog_material_stack_buttons through
 * ViewDataBinding.inflateInternal, and bind wraps a view that is already inflated. The overloads
 * without a component forward DataBindingUtil.getDefaultComponent() to the deprecated overloads
 * that take one. A concrete subclass passes in the six views through the protected constructor.
 */
package com.fendebex.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.commons.R;

/**
 * Binding for the dialog_material_stack_buttons layout, the dialog with three stacked action buttons.
 * The views are set once by the subclass constructor and never reassigned.
 */
public abstract class DialogMaterialStackButtonsBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAction1;

  @NonNull
  public final Button btnAction2;

  @NonNull
  public final Button btnAction3;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, and the concrete
   * binding passes 0. The three buttons come first and must be in btnAction1, btnAction2,
   * btnAction3 order.
   */
  protected DialogMaterialStackButtonsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAction1, Button btnAction2, Button btnAction3,
      ImageView ivIcon, TextView tvDescription, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction1 = btnAction1;
    this.btnAction2 = btnAction2;
    this.btnAction3 = btnAction3;
    this.ivIcon = ivIcon;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  /**
   * With attachToRoot false, root only provides layout params, and the inflated view is returned
   * without being added to it.
   */
  @NonNull
  public static DialogMaterialStackButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMaterialStackButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMaterialStackButtonsBinding>inflateInternal(inflater, R.layout.dialog_material_stack_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMaterialStackButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and does not attach, so the root gets layout params only when a caller
   * adds it to a container.
   */
  @Deprecated
  @NonNull
  public static DialogMaterialStackButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogMaterialStackButtonsBinding>inflateInternal(inflater, R.layout.dialog_material_stack_buttons, null, false, component);
  }

  public static DialogMaterialStackButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast is valid only when view is the root of a dialog_material_stack_buttons inflation,
   * because bind creates the binding for that layout id.
   */
  @Deprecated
  public static DialogMaterialStackButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogMaterialStackButtonsBinding)bind(component, view, R.layout.dialog_material_stack_buttons);
  }
}
