/*
 * Holds typed references to the text-input dialog's views and provides static factories for them.
 * The inflate overloads inflate R.layout.dialog_material_text_input through
 * ViewDataBinding.inflateInternal, and bind wraps a view that is already inflated. The overloads
 * without a component forward DataBindingUtil.getDefaultComponent() to the deprecated overloads
 * that take one. A concrete subclass supplies the six views, etDialogInput among them, through the
 * protected constructor.
 */
package com.fendebex.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.commons.R;

/**
 * Binding for the dialog_material_text_input layout, the dialog with a text input and two action buttons.
 * The views are set once by the subclass constructor and never reassigned.
 */
public abstract class DialogMaterialTextInputBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAction1;

  @NonNull
  public final Button btnAction2;

  @NonNull
  public final EditText etDialogInput;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  /**
   * _localFieldCount is the number of observable fields the subclass tracks, and the concrete
   * binding passes 0. Each view argument must be the matching view from the inflated layout.
   */
  protected DialogMaterialTextInputBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAction1, Button btnAction2, EditText etDialogInput,
      ImageView ivIcon, TextView tvDescription, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction1 = btnAction1;
    this.btnAction2 = btnAction2;
    this.etDialogInput = etDialogInput;
    this.ivIcon = ivIcon;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  /**
   * With attachToRoot false, root only provides layout params, and the inflated view is returned
   * without being added to it.
   */
  @NonNull
  public static DialogMaterialTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogMaterialTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogMaterialTextInputBinding>inflateInternal(inflater, R.layout.dialog_material_text_input, root, attachToRoot, component);
  }

  @NonNull
  public static DialogMaterialTextInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and does not attach, so the root has no parent layout params until a
   * caller adds it somewhere.
   */
  @Deprecated
  @NonNull
  public static DialogMaterialTextInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogMaterialTextInputBinding>inflateInternal(inflater, R.layout.dialog_material_text_input, null, false, component);
  }

  public static DialogMaterialTextInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast is valid only when view is the root of a dialog_material_text_input inflation,
   * because bind creates the binding for that layout id.
   */
  @Deprecated
  public static DialogMaterialTextInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (DialogMaterialTextInputBinding)bind(component, view, R.layout.dialog_material_text_input);
  }
}
