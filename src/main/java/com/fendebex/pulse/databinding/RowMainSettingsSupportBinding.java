/*
 * Gives typed access to the row_main_settings_support layout, so callers reach its seven named
 * child views through final fields instead of looking each one up. Both inflate overloads inflate
 * the layout, attach it to a parent if asked, and pass the root to bind. bind resolves every child
 * by id and either builds the binding or throws, naming the first id it could not find. getRoot
 * returns the LinearLayout root that callers place on screen.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowMainSettingsSupportBinding implements ViewBinding {
  /**
   * Holds the same object bind received, cast to LinearLayout, so getRoot hands back exactly the
   * view that was inflated or passed in.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clEmail;

  @NonNull
  public final ConstraintLayout clSuggestFeature;

  @NonNull
  public final ImageView ivEmail;

  @NonNull
  public final ImageView ivSuggestFeature;

  @NonNull
  public final TextView tvEmail;

  @NonNull
  public final TextView tvHeader;

  @NonNull
  public final TextView tvSuggestFeature;

  private RowMainSettingsSupportBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clEmail, @NonNull ConstraintLayout clSuggestFeature,
      @NonNull ImageView ivEmail, @NonNull ImageView ivSuggestFeature, @NonNull TextView tvEmail,
      @NonNull TextView tvHeader, @NonNull TextView tvSuggestFeature) {
    this.rootView = rootView;
    this.clEmail = clEmail;
    this.clSuggestFeature = clSuggestFeature;
    this.ivEmail = ivEmail;
    this.ivSuggestFeature = ivSuggestFeature;
    this.tvEmail = tvEmail;
    this.tvHeader = tvHeader;
    this.tvSuggestFeature = tvSuggestFeature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMainSettingsSupportBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false mean the row is not attached and takes no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMainSettingsSupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because LayoutInflater returns the parent
    // instead of the new view when it attaches; a non-null parent still supplies the row's layout
    // params.
    View root = inflater.inflate(R.layout.row_main_settings_support, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowMainSettingsSupportBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.clEmail;
      // The lookups run in this fixed order, so if both clEmail and tvHeader are absent the
      // message names clEmail, the first one checked.
      ConstraintLayout clEmail = ViewBindings.findChildViewById(rootView, id);
      if (clEmail == null) {
        break missingId;
      }

      id = R.id.clSuggestFeature;
      ConstraintLayout clSuggestFeature = ViewBindings.findChildViewById(rootView, id);
      if (clSuggestFeature == null) {
        break missingId;
      }

      id = R.id.ivEmail;
      ImageView ivEmail = ViewBindings.findChildViewById(rootView, id);
      if (ivEmail == null) {
        break missingId;
      }

      id = R.id.ivSuggestFeature;
      ImageView ivSuggestFeature = ViewBindings.findChildViewById(rootView, id);
      if (ivSuggestFeature == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView tvEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvEmail == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      id = R.id.tvSuggestFeature;
      TextView tvSuggestFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvSuggestFeature == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a LinearLayout, even after all
      // seven lookups succeed.
      return new RowMainSettingsSupportBinding((LinearLayout) rootView, clEmail, clSuggestFeature,
          ivEmail, ivSuggestFeature, tvEmail, tvHeader, tvSuggestFeature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
