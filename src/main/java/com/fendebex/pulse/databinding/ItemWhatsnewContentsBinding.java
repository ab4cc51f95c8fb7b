/*
 * Declares the data-binding type for the item_whatsnew_contents layout and exposes its bullet
 * image and content text views, while a concrete subclass supplies the binding logic. Every
 * inflate and bind overload ends in a ViewDataBinding helper keyed by this layout's id. The
 * overloads without a component argument fill in DataBindingUtil's default component before
 * delegating.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fendebex.pulse.R;

public abstract class ItemWhatsnewContentsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivBullet;

  @NonNull
  public final TextView tvContent;

  /**
   * Forwards the component, root and tracked-field count to ViewDataBinding; the two views arrive
   * already resolved by the subclass.
   */
  protected ItemWhatsnewContentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivBullet, TextView tvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivBullet = ivBullet;
    this.tvContent = tvContent;
  }

  @NonNull
  public static ItemWhatsnewContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot through unchanged, so the attaching is left to inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWhatsnewContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object dataBindingComponent) {
    return ViewDataBinding.<ItemWhatsnewContentsBinding>inflateInternal(inflater, R.layout.item_whatsnew_contents, root, attachToRoot, dataBindingComponent);
  }

  @NonNull
  public static ItemWhatsnewContentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemWhatsnewContentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object dataBindingComponent) {
    // Always inflates with no parent and no attaching.
    return ViewDataBinding.<ItemWhatsnewContentsBinding>inflateInternal(inflater, R.layout.item_whatsnew_contents, null, false, dataBindingComponent);
  }

  public static ItemWhatsnewContentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemWhatsnewContentsBinding bind(@NonNull View view,
      @Nullable Object dataBindingComponent) {
    // bind finds the binding for this view through the layout id, and the result is cast to this
    // type.
    return (ItemWhatsnewContentsBinding)bind(dataBindingComponent, view, R.layout.item_whatsnew_contents);
  }
}
