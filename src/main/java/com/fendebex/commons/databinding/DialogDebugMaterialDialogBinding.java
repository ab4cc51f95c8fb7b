/*
 * Gives typed access to the two views of the dialog_debug_material_dialog layout. The static
 * inflate overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads that take one, and these inflate the layout through inflateInternal. bind works the
 * same way for a view that was inflated already.
 */
package com.fendebex.commons.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.commons.R;

/**
 * Binding for the dialog_debug_material_dialog layout, the debug dialog: a description and one action button.
 * The views are set once by the subclass constructor and never reassigned.
 */
public abstract class DialogDebugMaterialDialogBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAction1;

  @NonNull
  public final TextView tvDescription;

  protected DialogDebugMaterialDialogBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAction1, TextView tvDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction1 = btnAction1;
    this.tvDescription = tvDescription;
  }

  @NonNull
  public static DialogDebugMaterialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot is passed on unchanged; when it is true, the inflated layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogDebugMaterialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogDebugMaterialDialogBinding>inflateInternal(inflater, R.layout.dialog_debug_material_dialog, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDebugMaterialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static DialogDebugMaterialDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated layout is left unattached and the caller must add it to
    // a parent.
    return ViewDataBinding.<DialogDebugMaterialDialogBinding>inflateInternal(inflater, R.layout.dialog_debug_material_dialog, null, false, component);
  }

  public static DialogDebugMaterialDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDebugMaterialDialogBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the view was inflated from dialog_debug_material_dialog, which is the
    // layout id passed to bind here.
    return (DialogDebugMaterialDialogBinding)bind(component, view, R.layout.dialog_debug_material_dialog);
  }
}
