/*
 * Binds the product details screen layout to typed view references: inflate expands
 * activity_product_details, and bind resolves each required child by id into one holder. The root
 * is a CoordinatorLayout. The viewProductDescription child is wrapped in its own
 * ProductDescriptionBinding instead of being kept as a raw view. A missing child stops binding
 * with an exception that names the first absent id.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.shopify.sample.R;
import com.shopify.sample.view.product.ProductDescriptionView;
import com.shopify.sample.view.widget.image.ImageGalleryView;

public final class ActivityProductDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final ImageGalleryView imageGallery;

  @NonNull
  public final TextView itemShopDetailCounter;

  @NonNull
  public final ProductDescriptionView productDescription;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final CoordinatorLayout root;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Nested binding for the included description layout. The productDescription field is a separate
   * ProductDescriptionView found under a different id.
   */
  @NonNull
  public final ProductDescriptionBinding viewProductDescription;

  /**
   * Only bind calls this, after each argument has been found.
   */
  private ActivityProductDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull ImageGalleryView imageGallery,
      @NonNull TextView itemShopDetailCounter, @NonNull ProductDescriptionView productDescription,
      @NonNull TextView productTitle, @NonNull CoordinatorLayout root,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull ProductDescriptionBinding viewProductDescription) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.imageGallery = imageGallery;
    this.itemShopDetailCounter = itemShopDetailCounter;
    this.productDescription = productDescription;
    this.productTitle = productTitle;
    this.root = root;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.viewProductDescription = viewProductDescription;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attaching, so inflate returns the inflated root itself,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_product_details, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductDetailsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Each break skips past the return straight to the error code; only a full pass of lookups
    // returns a binding.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.image_gallery;
      // Custom view types such as ImageGalleryView come back from the generic lookup and are cast
      // on assignment, so a wrong class in the layout throws ClassCastException.
      ImageGalleryView imageGallery = ViewBindings.findChildViewById(rootView, id);
      if (imageGallery == null) {
        break missingId;
      }

      id = R.id.item_shop_detail_counter;
      TextView itemShopDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemShopDetailCounter == null) {
        break missingId;
      }

      id = R.id.product_description;
      ProductDescriptionView productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.productTitle;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      // The root is the view itself, not a child. The cast fails with ClassCastException if the
      // layout root is another type.
      CoordinatorLayout root = (CoordinatorLayout) rootView;

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Looks up the include's root, from which ProductDescriptionBinding.bind then builds the
      // nested binding.
      id = R.id.viewProductDescription;
      View viewProductDescription = ViewBindings.findChildViewById(rootView, id);
      if (viewProductDescription == null) {
        break missingId;
      }
      ProductDescriptionBinding binding_viewProductDescription = ProductDescriptionBinding.bind(viewProductDescription);

      // Both rootView and root receive the same CoordinatorLayout.
      return new ActivityProductDetailsBinding((CoordinatorLayout) rootView, appBar, imageGallery,
          itemShopDetailCounter, productDescription, productTitle, root, swipeRefresh, toolbar,
          binding_viewProductDescription);
    }
    // getResourceName gives the readable name of the id that failed, so the message points at the
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
