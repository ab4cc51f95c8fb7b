/*
 * Gives typed access to the card_how_to_video layout: a LinearLayout root holding a card, its
 * relative layout, a thumbnail, a play button, a title and a duration label. Both inflate
 * overloads build the view tree and pass it to bind. bind finds each child by id and only then
 * calls the private constructor, so a binding exists only when all six children were found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class CardHowToVideoBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, whose return type is the narrower LinearLayout instead of
   * View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout cardRelativeLayout;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView videoDurationTextView;

  @NonNull
  public final ImageView videoPlayButtonImageView;

  @NonNull
  public final ImageView videoThumbnailImageView;

  @NonNull
  public final TextView videoTitleTextView;

  /**
   * Private, so bind is the only way to create one, and each argument has already been
   * null-checked there.
   */
  private CardHowToVideoBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout cardRelativeLayout, @NonNull CardView cardView,
      @NonNull TextView videoDurationTextView, @NonNull ImageView videoPlayButtonImageView,
      @NonNull ImageView videoThumbnailImageView, @NonNull TextView videoTitleTextView) {
    this.rootView = rootView;
    this.cardRelativeLayout = cardRelativeLayout;
    this.cardView = cardView;
    this.videoDurationTextView = videoDurationTextView;
    this.videoPlayButtonImageView = videoPlayButtonImageView;
    this.videoThumbnailImageView = videoThumbnailImageView;
    this.videoTitleTextView = videoTitleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardHowToVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no container layout params, and attach is false, so no
    // parent is ever touched.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardHowToVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only lends layout params and the root is added by
    // hand below; parent must be non-null whenever attachToParent is true, since addView is called
    // on it.
    View root = inflater.inflate(R.layout.card_how_to_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardHowToVideoBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.card_relativeLayout;
      RelativeLayout cardRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardRelativeLayout == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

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

      id = R.id.videoTitleTextView;
      TextView videoTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (videoTitleTextView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout, even when all
      // six children were found.
      return new CardHowToVideoBinding((LinearLayout) rootView, cardRelativeLayout, cardView,
          videoDurationTextView, videoPlayButtonImageView, videoThumbnailImageView,
          videoTitleTextView);
    }
    // Reached only after a break, with id still holding the lookup that failed; if card_view is
    // absent, for example, the message ends with its full resource name in package:id/card_view
    // form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
