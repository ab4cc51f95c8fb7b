/*
 * Binds a video row layout rooted at a ConstraintLayout holding a duration TextView, a play-button
 * ImageView and a thumbnail ImageView. bind takes listItem from the root and then finds the three
 * children by id, throwing on the first absent one. A returned binding therefore always has all
 * four fields set, and listItem equals getRoot.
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

public final class RowAppUpdateFeatureVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same view as rootView.
   */
  @NonNull
  public final ConstraintLayout listItem;

  @NonNull
  public final TextView videoDurationTextView;

  @NonNull
  public final ImageView videoPlayButtonImageView;

  @NonNull
  public final ImageView videoThumbnailImageView;

  private RowAppUpdateFeatureVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout listItem, @NonNull TextView videoDurationTextView,
      @NonNull ImageView videoPlayButtonImageView, @NonNull ImageView videoThumbnailImageView) {
    this.rootView = rootView;
    this.listItem = listItem;
    this.videoDurationTextView = videoDurationTextView;
    this.videoPlayButtonImageView = videoPlayButtonImageView;
    this.videoThumbnailImageView = videoThumbnailImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAppUpdateFeatureVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAppUpdateFeatureVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root. Attaching is done with addView below,
    // which requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.row_app_update_feature_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAppUpdateFeatureVideoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken first, before id is assigned, so a root that is not a ConstraintLayout fails here
      // with ClassCastException before any lookup. The null-check exits below are only reachable
      // after id has been set.
      ConstraintLayout listItem = (ConstraintLayout) rootView;

      id = R.id.videoDurationTextView;
      TextView videoDurationTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoDurationTextView == null) {
        break missingId;
      }

      id = R.id.videoPlayButtonImageView;
      ImageView videoPlayButtonImageView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayButtonImageView == null) {
        break missingId;
      }

      id = R.id.videoThumbnailImageView;
      ImageView videoThumbnailImageView = ViewBindings.findChildViewById(rootView, id);
      if (videoThumbnailImageView == null) {
        break missingId;
      }

      return new RowAppUpdateFeatureVideoBinding((ConstraintLayout) rootView, listItem,
          videoDurationTextView, videoPlayButtonImageView, videoThumbnailImageView);
    }
    // getResourceName turns the numeric id into its package:type/name form, so a missing
    // thumbnail, for example, is reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
