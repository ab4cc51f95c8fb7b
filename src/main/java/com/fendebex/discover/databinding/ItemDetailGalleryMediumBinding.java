/*
 * Binds the item_detail_gallery_medium layout: a ConstraintLayout root with one required
 * AppCompatImageView and one required TextView. inflate builds the hierarchy and optionally
 * attaches it, then bind looks the two views up in order and passes them to the private
 * constructor. The first view not found ends bind with a NullPointerException naming its resource
 * ID.
 */
package com.fendebex.discover.databinding;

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

import com.fendebex.discover.R;

public final class ItemDetailGalleryMediumBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDetailGalleryMeidum;

  @NonNull
  public final TextView tvDetailGalleryMedium;

  private ItemDetailGalleryMediumBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDetailGalleryMeidum, @NonNull TextView tvDetailGalleryMedium) {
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
    // parent must be non-null whenever attachToParent is true. The attach happens before bind, so
    // the root stays in parent even if bind throws.
    View root = inflater.inflate(R.layout.item_detail_gallery_medium, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailGalleryMediumBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // Example: if the image view is found but the text view is not, the break leaves id at
    // R.id.tv_detail_gallery_medium, and the message names that entry.
    missingId: {
      id = R.id.iv_detail_gallery_meidum;
      AppCompatImageView ivDetailGalleryMeidum = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGalleryMeidum == null) {
        break missingId;
      }

      id = R.id.tv_detail_gallery_medium;
      TextView tvDetailGalleryMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailGalleryMedium == null) {
        break missingId;
      }

      return new ItemDetailGalleryMediumBinding((ConstraintLayout) rootView, ivDetailGalleryMeidum,
          tvDetailGalleryMedium);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
