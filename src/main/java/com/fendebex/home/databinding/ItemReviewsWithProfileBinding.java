/*
 * Binds the item_reviews_with_profile layout, whose root is a CardView, to seven typed child
 * views: two images and five text views. The inflate overloads create the view tree and hand it to
 * bind. bind resolves the children in a fixed order and stops at the first one that is absent. The
 * public fields are assigned once in the private constructor and never change, so a holder always
 * points at the views found when it was built.
 */
package com.fendebex.home.databinding;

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

import com.fendebex.home.R;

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
   * Only bind calls this, and only after all seven lookups have returned non-null views.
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
    // Shorthand for an unattached inflate; the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemReviewsWithProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. When a parent is given, the inflater still derives the
    // root's layout params from it, and attaching is done separately by addView when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_reviews_with_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemReviewsWithProfileBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id into id first. A break out of this block leaves id naming the
    // missing view, for example R.id.iv_review_stars when ivProfile was found but the star image
    // was not.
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

      // The lookups run in a fixed order, so when several views are missing only the first one in
      // this order is reported.
      id = R.id.tvVerifiedBadge;
      TextView tvVerifiedBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifiedBadge == null) {
        break missingId;
      }

      // The cast to CardView fails with ClassCastException if bind is given a root of another
      // type.
      return new ItemReviewsWithProfileBinding((CardView) rootView, ivProfile, ivReviewStars,
          tvLocation, tvName, tvReviewDescription, tvReviewTitle, tvVerifiedBadge);
    }
    // getResourceName gives the package-qualified name of the id, which makes the exception point
    // at the exact layout child that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
