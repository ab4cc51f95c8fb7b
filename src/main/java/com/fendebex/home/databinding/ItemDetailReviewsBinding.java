/*
 * Holds typed references to the views of one review card layout: the card root, a star image and
 * two text views. Either inflate overload builds the tree and passes it to bind. bind finds each
 * child by id and either throws on the first absent one or returns a new instance; getRoot returns
 * the card.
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

public final class ItemDetailReviewsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView ivReviewStars;

  @NonNull
  public final TextView tvReviewDescription;

  @NonNull
  public final TextView tvReviewTitle;

  private ItemDetailReviewsBinding(@NonNull CardView rootView, @NonNull AppCompatImageView ivReviewStars,
      @NonNull TextView tvReviewDescription, @NonNull TextView tvReviewTitle) {
    this.rootView = rootView;
    this.ivReviewStars = ivReviewStars;
    this.tvReviewDescription = tvReviewDescription;
    this.tvReviewTitle = tvReviewTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailReviewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailReviewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the parent only for resolving layout params; attaching is done below when asked,
    // and then parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_detail_reviews, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailReviewsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each lookup, so a break leaves it naming the first missing view. For
    // example, with tv_review_description absent, tv_review_title is never searched and the
    // message ends with a name like package:id/tv_review_description.
    missingId: {
      id = R.id.iv_review_stars;
      AppCompatImageView ivReviewStars = ViewBindings.findChildViewById(rootView, id);
      if (ivReviewStars == null) {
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

      // The cast comes after all lookups, so a root that is not a CardView fails with
      // ClassCastException only once every child is found.
      return new ItemDetailReviewsBinding((CardView) rootView, ivReviewStars, tvReviewDescription,
          tvReviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
