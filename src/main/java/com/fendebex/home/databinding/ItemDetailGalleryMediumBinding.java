/*
 * Builds the item_detail_gallery_medium layout and holds typed references to one image view and
 * one text view. Both inflate variants create the view tree and pass its root to bind, which looks
 * the two views up in order and casts the root to ConstraintLayout. The first missing view ends
 * bind with a NullPointerException naming its id, and the private constructor runs only after both
 * lookups succeed, so both fields are non-null.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class ItemDetailGalleryMediumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDetailGalleryMeidum;

  @NonNull
  public final TextView tvDetailGalleryMedium;

  private ItemDetailGalleryMediumBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDetailGalleryMeidum,
      @NonNull TextView tvDetailGalleryMedium) {
    this.rootView = rootView;
    this.ivDetailGalleryMeidum = ivDetailGalleryMeidum;
    this.tvDetailGalleryMedium = tvDetailGalleryMedium;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailGalleryMediumBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailGalleryMediumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for LayoutParams; attachToParent true with a null parent makes
    // addView below throw a NullPointerException.
    View root = inflater.inflate(R.layout.item_detail_gallery_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailGalleryMediumBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked first, so when both views are missing the error names this id.
      id = R.id.iv_detail_gallery_meidum;
      AppCompatImageView ivDetailGalleryMeidum = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGalleryMeidum == null) {
        break missingId;
      }

      // Reached only after the image view was found; if this lookup fails, id already holds this
      // text view's id when the block is left.
      id = R.id.tv_detail_gallery_medium;
      TextView tvDetailGalleryMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailGalleryMedium == null) {
        break missingId;
      }

      return new ItemDetailGalleryMediumBinding((ConstraintLayout) rootView, ivDetailGalleryMeidum,
          tvDetailGalleryMedium);
    }
    // id still holds whichever of the two ids failed, and getResourceName turns it into the full
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
