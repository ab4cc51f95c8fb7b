/*
 * Wraps the sb_gradient_frame_image_view layout: inflate builds the view tree, and bind looks up
 * three required ImageViews under a ConstraintLayout root. bind checks the ids in a fixed order
 * inside a labelled block. The first lookup that returns null breaks out of the block while id
 * still holds that view's id, and the id is then turned into a resource name for the exception
 * message. The binding holds only view references.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class SbGradientFrameImageViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final ImageView bottomGradient;

  @NonNull
  public final ImageView topGradient;

  private SbGradientFrameImageViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImageView, @NonNull ImageView bottomGradient,
      @NonNull ImageView topGradient) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.bottomGradient = bottomGradient;
    this.topGradient = topGradient;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SbGradientFrameImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SbGradientFrameImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with the parent for layout parameters but not attached, because
    // inflating with attach set to true would return the parent instead of this layout's root.
    // Attaching afterwards by hand keeps bind working on the real root.
    View root = inflater.inflate(R.layout.sb_gradient_frame_image_view, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SbGradientFrameImageViewBinding bind(@NonNull View rootView) {
    int id;
    // Check order decides which id the error names: if both bottomGradient and topGradient are
    // missing, the message names bottomGradient.
    missingId: {
      id = R.id.backgroundImageView;
      ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.bottomGradient;
      ImageView bottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (bottomGradient == null) {
        break missingId;
      }

      id = R.id.topGradient;
      ImageView topGradient = ViewBindings.findChildViewById(rootView, id);
      if (topGradient == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException
      // here.
      return new SbGradientFrameImageViewBinding((ConstraintLayout) rootView, backgroundImageView,
          bottomGradient, topGradient);
    }
    // getResourceName yields the full package:type/entry form of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
