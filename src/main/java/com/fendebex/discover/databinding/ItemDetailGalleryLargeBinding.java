/*
 * Binds the item_detail_gallery_large layout, whose ConstraintLayout root holds one required
 * AppCompatImageView. inflate builds the hierarchy and optionally attaches it to a parent, then
 * bind runs the single lookup. If the view is absent, bind throws a NullPointerException naming
 * its ID; otherwise the private constructor stores the root and the image view.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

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
    // Passing false means the addView below is the only attach; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_detail_gallery_large, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDetailGalleryLargeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.iv_detail_gallery_large;
      AppCompatImageView ivDetailGalleryLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivDetailGalleryLarge == null) {
        break missingId;
      }

      // The root is cast only after the lookup passes, so an absent image view is reported before
      // a root of the wrong class can cause a ClassCastException.
      return new ItemDetailGalleryLargeBinding((ConstraintLayout) rootView, ivDetailGalleryLarge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
