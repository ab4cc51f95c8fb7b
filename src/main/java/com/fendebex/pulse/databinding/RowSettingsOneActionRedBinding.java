/*
 * Binds the row_settings_one_action_red layout with plain view lookups, exposing a
 * ConstraintLayout root and five child views as typed fields. inflate inflates the layout and
 * passes its root to bind. bind resolves each child by id in a fixed order and throws, naming the
 * first id not found, before building the binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSettingsOneActionRedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final AppCompatTextView tvActionTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  /**
   * Typed only as View; bind looks it up like the others and just checks that it exists.
   */
  @NonNull
  public final View vTemp;

  private RowSettingsOneActionRedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAction, @NonNull AppCompatTextView tvActionTitle,
      @NonNull AppCompatTextView tvSubTitle, @NonNull AppCompatTextView tvTitle,
      @NonNull View vTemp) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.tvActionTitle = tvActionTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vTemp = vTemp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsOneActionRedBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false: the row is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsOneActionRedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so this call returns the row and not the parent; a non-null
    // parent still sets the row's layout params.
    View root = inflater.inflate(R.layout.row_settings_one_action_red, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsOneActionRedBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.ivAction;
      // The checks go ivAction, tvActionTitle, tvSubTitle, tvTitle, vTemp; if tvSubTitle and vTemp
      // are both absent, the message names tvSubTitle.
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      AppCompatTextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vTemp;
      // Found as a plain View, so any view type with this id passes the check.
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, after all five lookups
      // succeed.
      return new RowSettingsOneActionRedBinding((ConstraintLayout) rootView, ivAction,
          tvActionTitle, tvSubTitle, tvTitle, vTemp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
