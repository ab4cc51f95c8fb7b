/*
 * Binds the product list screen layout to typed references for its header, counter, toolbar, title
 * and two list views. inflate expands activity_product_list and passes the root to bind. bind
 * checks all six children in a fixed order and throws on the first missing one, naming its id.
 * There are no nested bindings here, so every field is a plain view.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shopify.sample.R;
import com.shopify.sample.view.products.ProductListView;

public final class ActivityProductListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final TextView itemShopDetailCounter;

  /**
   * The layout holds both a RecyclerView with id list and a ProductListView with id product_list,
   * and each has its own field.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProductListView productList;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final Toolbar toolbar;

  private ActivityProductListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayoutCompat header, @NonNull TextView itemShopDetailCounter,
      @NonNull RecyclerView list, @NonNull ProductListView productList,
      @NonNull TextView productTitle, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.header = header;
    this.itemShopDetailCounter = itemShopDetailCounter;
    this.list = list;
    this.productList = productList;
    this.productTitle = productTitle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the returned view is the layout's own root, which
    // is what bind expects.
    View root = inflater.inflate(R.layout.activity_product_list, parent, false);
    if (attachToParent) {
      // parent must be non-null here, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductListBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // A successful run falls through to the return inside the block; any break jumps to the error
    // lines below it.
    missingId: {
      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.item_shop_detail_counter;
      TextView itemShopDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemShopDetailCounter == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.product_list;
      ProductListView productList = ViewBindings.findChildViewById(rootView, id);
      if (productList == null) {
        break missingId;
      }

      id = R.id.productTitle;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if the layout's root has another
      // type.
      return new ActivityProductListBinding((ConstraintLayout) rootView, header, itemShopDetailCounter,
          list, productList, productTitle, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child is reported as a NullPointerException carrying the resource name, for
    // example one ending in id/toolbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
