/*
 * Builds the item_detail_gallery_large layout and holds a typed reference to its single image
 * view. Both inflate variants create the view tree and pass its root to bind, which requires that
 * image view and casts the root to ConstraintLayout. If the image view is missing, bind throws a
 * NullPointerException naming its id.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class ItemDetailGalleryLargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivDetailGalleryLarge;

  private ItemDetailGalleryLargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivDetailGalleryLarge) {
    this.rootView = rootView;
    this.ivDetailGalleryLarge = ivDetailGalleryLarge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDetailGalleryLargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDetailGalleryLargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the new root comes back for bind; attaching is done by hand,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_detail_gallery_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailGalleryLargeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.iv_detail_gallery_large;
      AppCompatImageView ivDetailGalleryLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGalleryLarge == null) {
        break missingId;
      }

      return new ItemDetailGalleryLargeBinding((ConstraintLayout) rootView, ivDetailGalleryLarge);
    }
    // Only reached when the single lookup above fails, so id is always
    // R.id.iv_detail_gallery_large at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
