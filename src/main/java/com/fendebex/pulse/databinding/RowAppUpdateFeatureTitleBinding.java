/*
 * Binds a row layout rooted at a ConstraintLayout with two ImageViews, dotImageView and imageView,
 * and two TextViews, textView and titleView. bind resolves the four children by id in that order
 * and stops at the first missing one with a NullPointerException naming it. listItem is taken from
 * the root itself, so it is the same view as getRoot.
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

public final class RowAppUpdateFeatureTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dotImageView;

  @NonNull
  public final ImageView imageView;

  /**
   * Same object as rootView; bind sets it without any lookup.
   */
  @NonNull
  public final ConstraintLayout listItem;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView titleView;

  private RowAppUpdateFeatureTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView dotImageView, @NonNull ImageView imageView,
      @NonNull ConstraintLayout listItem, @NonNull TextView textView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.dotImageView = dotImageView;
    this.imageView = imageView;
    this.listItem = listItem;
    this.textView = textView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppUpdateFeatureTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppUpdateFeatureTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; addView below does when attachToParent is true, so a null
    // parent is only allowed when it is false.
    View root = inflater.inflate(R.layout.row_app_update_feature_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppUpdateFeatureTitleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run dotImageView, imageView, textView, titleView. If the layout lacked both textView
    // and titleView, the message would name textView, because the block exits at the first null.
    missingId: {
      id = R.id.dotImageView;
      ImageView dotImageView = ViewBindings.findChildViewById(rootView, id);
      if (dotImageView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Placed between lookups, so the cast throws ClassCastException for a root of another type
      // only after dotImageView and imageView were found.
      ConstraintLayout listItem = (ConstraintLayout) rootView;

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new RowAppUpdateFeatureTitleBinding((ConstraintLayout) rootView, dotImageView,
          imageView, listItem, textView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
