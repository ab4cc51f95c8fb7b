/*
 * Binds R.layout.view_rating, a RelativeLayout root holding three ImageViews and a TextView, to
 * final public fields. inflate builds the tree and bind resolves the four children by id, stopping
 * at the first missing one with a NullPointerException. parentView is not a child: it is the root
 * itself, so it and getRoot return the same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ViewRatingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView centerView;

  @NonNull
  public final ImageView dislikeImageView;

  @NonNull
  public final ImageView likeImageView;

  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView titleSatisfyTextView;

  private ViewRatingBinding(@NonNull RelativeLayout rootView, @NonNull ImageView centerView,
      @NonNull ImageView dislikeImageView, @NonNull ImageView likeImageView,
      @NonNull RelativeLayout parentView, @NonNull TextView titleSatisfyTextView) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.dislikeImageView = dislikeImageView;
    this.likeImageView = likeImageView;
    this.parentView = parentView;
    this.titleSatisfyTextView = titleSatisfyTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the layout's own root, not parent, which the RelativeLayout cast in
    // bind depends on. parent still provides layout params.
    View root = inflater.inflate(R.layout.view_rating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRatingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order is centerView, dislikeImageView, likeImageView, then titleSatisfyTextView.
      // Only the first missing one is reported.
      id = R.id.centerView;
      ImageView centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.dislikeImageView;
      ImageView dislikeImageView = ViewBindings.findChildViewById(rootView, id);
      if (dislikeImageView == null) {
        break missingId;
      }

      id = R.id.likeImageView;
      ImageView likeImageView = ViewBindings.findChildViewById(rootView, id);
      if (likeImageView == null) {
        break missingId;
      }

      // No lookup and no change to id happen here, because parentView is rootView cast to
      // RelativeLayout. A root of another type throws ClassCastException at this line, before
      // titleSatisfyTextView is looked up.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.titleSatisfyTextView;
      TextView titleSatisfyTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleSatisfyTextView == null) {
        break missingId;
      }

      return new ViewRatingBinding((RelativeLayout) rootView, centerView, dislikeImageView,
          likeImageView, parentView, titleSatisfyTextView);
    }
    // id still holds the lookup that came back null, so the message names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
