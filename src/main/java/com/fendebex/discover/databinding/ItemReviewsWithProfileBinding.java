/*
 * Binds the item_reviews_with_profile layout, whose root is a CardView. It exposes the profile
 * image, the star image and five text views for a review with its author's name, location and
 * verified badge. The two inflate overloads create the tree and pass it to bind. bind looks up
 * each child by ID under the root, in field order, and either returns a holder with all seven
 * references or throws when one is absent. The fields are final and set once, so a binding always
 * reflects the single tree it was built from.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class ItemReviewsWithProfileBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView ivProfile;

  @NonNull
  public final AppCompatImageView ivReviewStars;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvReviewDescription;

  @NonNull
  public final TextView tvReviewTitle;

  @NonNull
  public final TextView tvVerifiedBadge;

  /**
   * Reachable only through bind, after all seven lookups have succeeded.
   */
  private ItemReviewsWithProfileBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView ivProfile, @NonNull AppCompatImageView ivReviewStars,
      @NonNull TextView tvLocation, @NonNull TextView tvName,
      @NonNull TextView tvReviewDescription, @NonNull TextView tvReviewTitle,
      @NonNull TextView tvVerifiedBadge) {
    this.rootView = rootView;
    this.ivProfile = ivProfile;
    this.ivReviewStars = ivReviewStars;
    this.tvLocation = tvLocation;
    this.tvName = tvName;
    this.tvReviewDescription = tvReviewDescription;
    this.tvReviewTitle = tvReviewTitle;
    this.tvVerifiedBadge = tvVerifiedBadge;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemReviewsWithProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewsWithProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to produce layout parameters for the root. Adding the root
    // to the parent happens below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_reviews_with_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewsWithProfileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in declaration order and stop at the first miss. For example, if both tvName and
    // tvVerifiedBadge are absent, the exception names only tvName because its check comes first.
    missingId: {
      id = R.id.ivProfile;
      AppCompatImageView ivProfile = ViewBindings.findChildViewById(rootView, id);
      if (ivProfile == null) {
        break missingId;
      }

      id = R.id.iv_review_stars;
      AppCompatImageView ivReviewStars = ViewBindings.findChildViewById(rootView, id);
      if (ivReviewStars == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_review_description;
      TextView tvReviewDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewDescription == null) {
        break missingId;
      }

      id = R.id.tv_review_title;
      TextView tvReviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvReviewTitle == null) {
        break missingId;
      }

      id = R.id.tvVerifiedBadge;
      TextView tvVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifiedBadge == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a CardView; any other root type fails
      // here with a ClassCastException.
      return new ItemReviewsWithProfileBinding((CardView) rootView, ivProfile, ivReviewStars,
          tvLocation, tvName, tvReviewDescription, tvReviewTitle, tvVerifiedBadge);
    }
    // getResourceName returns the full package:type/entry form, so the message identifies the
    // exact view ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
