/*
 * Binds a row layout rooted at a ConstraintLayout with an ImageView and a TextView. bind finds
 * imageView then textView by id and throws on the first missing one. listItem is not looked up but
 * set to the root, so it and getRoot refer to the same view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowAppUpdateFeatureTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Alias of rootView, exposed as a public field.
   */
  @NonNull
  public final ConstraintLayout listItem;

  @NonNull
  public final TextView textView;

  private RowAppUpdateFeatureTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull ConstraintLayout listItem,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.listItem = listItem;
    this.textView = textView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppUpdateFeatureTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppUpdateFeatureTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches with addView only on request, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_app_update_feature_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppUpdateFeatureTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Needs no null check since the root always exists. The cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      ConstraintLayout listItem = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      return new RowAppUpdateFeatureTextBinding((ConstraintLayout) rootView, imageView, listItem,
          textView);
    }
    // id still holds the failed lookup here. It is never unassigned at this point, because each
    // break follows an assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
