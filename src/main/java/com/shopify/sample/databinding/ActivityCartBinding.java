/*
 * Binds the cart screen layout to typed view references. inflate expands the activity_cart layout
 * and hands its root to bind. bind looks up every required child by id, wraps the included bottom
 * section in its own LayoutShopCartBottomBinding, and builds one immutable holder. The first
 * missing view aborts with an exception that names its resource. Callers get the root from getRoot
 * and reach children through the public final fields, with no further lookups needed.
 */
package com.shopify.sample.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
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
import com.shopify.sample.view.cart.CartHeaderView;
import com.shopify.sample.view.cart.CartListView;

/**
 * Holds one reference for each view with an id in the cart layout. All fields are final and set
 * once in the private constructor, so a binding keeps pointing at the view tree it was built from.
 */
public final class ActivityCartBinding implements ViewBinding {
  /**
   * Kept private and typed as ConstraintLayout so that getRoot can return the concrete root type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CartHeaderView cartHeader;

  @NonNull
  public final CartListView cartList;

  @NonNull
  public final ConstraintLayout clShopCartDiscountPrice;

  @NonNull
  public final ConstraintLayout clShopCartPrice;

  @NonNull
  public final FrameLayout flShopCartDiscountBanner;

  @NonNull
  public final LinearLayoutCompat header;

  /**
   * This is a nested binding rather than a view, built from the view with id l_shop_cart_bottom.
   */
  @NonNull
  public final LayoutShopCartBottomBinding lShopCartBottom;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar pbCart;

  @NonNull
  public final TextView productTitle;

  /**
   * Same object as rootView, because bind casts the root view into this field too.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView subtotal;

  @NonNull
  public final TextView subtotalDiscount;

  @NonNull
  public final TextView subtotalDiscountSavingPrice;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvShopCartDiscount;

  @NonNull
  public final TextView tvShopCartDiscountApplied;

  @NonNull
  public final TextView tvShopCartDiscountSavingTitle;

  @NonNull
  public final TextView tvShopCartEmptyState;

  @NonNull
  public final TextView tvShopCartTotal;

  @NonNull
  public final View vShopCartDiscountSeparator;

  @NonNull
  public final View vShopCartTotalSeparator;

  @NonNull
  public final Button webCheckout;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private ActivityCartBinding(@NonNull ConstraintLayout rootView,
      @NonNull CartHeaderView cartHeader, @NonNull CartListView cartList,
      @NonNull ConstraintLayout clShopCartDiscountPrice,
      @NonNull ConstraintLayout clShopCartPrice, @NonNull FrameLayout flShopCartDiscountBanner,
      @NonNull LinearLayoutCompat header, @NonNull LayoutShopCartBottomBinding lShopCartBottom,
      @NonNull RecyclerView list, @NonNull ProgressBar pbCart, @NonNull TextView productTitle,
      @NonNull ConstraintLayout root, @NonNull TextView subtotal,
      @NonNull TextView subtotalDiscount, @NonNull TextView subtotalDiscountSavingPrice,
      @NonNull Toolbar toolbar, @NonNull TextView tvShopCartDiscount,
      @NonNull TextView tvShopCartDiscountApplied, @NonNull TextView tvShopCartDiscountSavingTitle,
      @NonNull TextView tvShopCartEmptyState, @NonNull TextView tvShopCartTotal,
      @NonNull View vShopCartDiscountSeparator, @NonNull View vShopCartTotalSeparator,
      @NonNull Button webCheckout) {
    this.rootView = rootView;
    this.cartHeader = cartHeader;
    this.cartList = cartList;
    this.clShopCartDiscountPrice = clShopCartDiscountPrice;
    this.clShopCartPrice = clShopCartPrice;
    this.flShopCartDiscountBanner = flShopCartDiscountBanner;
    this.header = header;
    this.lShopCartBottom = lShopCartBottom;
    this.list = list;
    this.pbCart = pbCart;
    this.productTitle = productTitle;
    this.root = root;
    this.subtotal = subtotal;
    this.subtotalDiscount = subtotalDiscount;
    this.subtotalDiscountSavingPrice = subtotalDiscountSavingPrice;
    this.toolbar = toolbar;
    this.tvShopCartDiscount = tvShopCartDiscount;
    this.tvShopCartDiscountApplied = tvShopCartDiscountApplied;
    this.tvShopCartDiscountSavingTitle = tvShopCartDiscountSavingTitle;
    this.tvShopCartEmptyState = tvShopCartEmptyState;
    this.tvShopCartTotal = tvShopCartTotal;
    this.vShopCartDiscountSeparator = vShopCartDiscountSeparator;
    this.vShopCartTotalSeparator = vShopCartTotalSeparator;
    this.webCheckout = webCheckout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's outermost view, the one that inflate created.
    return rootView;
  }

  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params, but attachToRoot stays false. This makes inflate
    // return the root rather than the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_cart, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws.
      parent.addView(root);
    }
    // bind runs after attaching, so a missing child still throws even though the view is already
    // in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCartBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Labeled block: each failed lookup breaks out to the error code after the block and skips the
    // return. Reaching the end of the block means every view was found.
    missingId: {
      id = R.id.cart_header;
      // findChildViewById searches the descendants of rootView, and its result type is inferred
      // from the local variable. A view of a different class therefore fails with
      // ClassCastException, not through the missing-id path.
      CartHeaderView cartHeader = ViewBindings.findChildViewById(rootView, id);
      if (cartHeader == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so when several ids are absent, only the first one in this
      // sequence is reported.
      id = R.id.cart_list;
      CartListView cartList = ViewBindings.findChildViewById(rootView, id);
      if (cartList == null) {
        break missingId;
      }

      id = R.id.cl_shop_cart_discount_price;
      ConstraintLayout clShopCartDiscountPrice = ViewBindings.findChildViewById(rootView, id);
      if (clShopCartDiscountPrice == null) {
        break missingId;
      }

      id = R.id.cl_shop_cart_price;
      ConstraintLayout clShopCartPrice = ViewBindings.findChildViewById(rootView, id);
      if (clShopCartPrice == null) {
        break missingId;
      }

      id = R.id.fl_shop_cart_discount_banner;
      FrameLayout flShopCartDiscountBanner = ViewBindings.findChildViewById(rootView, id);
      if (flShopCartDiscountBanner == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.l_shop_cart_bottom;
      // Looked up as a plain View and handed to LayoutShopCartBottomBinding.bind, which turns it
      // into the nested binding stored in lShopCartBottom.
      View lShopCartBottom = ViewBindings.findChildViewById(rootView, id);
      if (lShopCartBottom == null) {
        break missingId;
      }
      LayoutShopCartBottomBinding binding_lShopCartBottom = LayoutShopCartBottomBinding.bind(lShopCartBottom);

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pbCart;
      ProgressBar pbCart = ViewBindings.findChildViewById(rootView, id);
      if (pbCart == null) {
        break missingId;
      }

      id = R.id.productTitle;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      // No lookup is needed because root is the outer view itself. The cast throws
      // ClassCastException if the layout's root is not a ConstraintLayout.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.subtotal;
      TextView subtotal = ViewBindings.findChildViewById(rootView, id);
      if (subtotal == null) {
        break missingId;
      }

      id = R.id.subtotal_discount;
      TextView subtotalDiscount = ViewBindings.findChildViewById(rootView, id);
      if (subtotalDiscount == null) {
        break missingId;
      }

      id = R.id.subtotal_discount_saving_price;
      TextView subtotalDiscountSavingPrice = ViewBindings.findChildViewById(rootView, id);
      if (subtotalDiscountSavingPrice == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_shop_cart_discount;
      TextView tvShopCartDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvShopCartDiscount == null) {
        break missingId;
      }

      id = R.id.tv_shop_cart_discount_applied;
      TextView tvShopCartDiscountApplied = ViewBindings.findChildViewById(rootView, id);
      if (tvShopCartDiscountApplied == null) {
        break missingId;
      }

      id = R.id.tv_shop_cart_discount_saving_title;
      TextView tvShopCartDiscountSavingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvShopCartDiscountSavingTitle == null) {
        break missingId;
      }

      id = R.id.tv_shop_cart_empty_state;
      TextView tvShopCartEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvShopCartEmptyState == null) {
        break missingId;
      }

      id = R.id.tv_shop_cart_total;
      TextView tvShopCartTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvShopCartTotal == null) {
        break missingId;
      }

      id = R.id.v_shop_cart_discount_separator;
      View vShopCartDiscountSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vShopCartDiscountSeparator == null) {
        break missingId;
      }

      id = R.id.v_shop_cart_total_separator;
      View vShopCartTotalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vShopCartTotalSeparator == null) {
        break missingId;
      }

      id = R.id.web_checkout;
      Button webCheckout = ViewBindings.findChildViewById(rootView, id);
      if (webCheckout == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. rootView is cast again for the private
      // rootView field.
      return new ActivityCartBinding((ConstraintLayout) rootView, cartHeader, cartList,
          clShopCartDiscountPrice, clShopCartPrice, flShopCartDiscountBanner, header,
          binding_lShopCartBottom, list, pbCart, productTitle, root, subtotal, subtotalDiscount,
          subtotalDiscountSavingPrice, toolbar, tvShopCartDiscount, tvShopCartDiscountApplied,
          tvShopCartDiscountSavingTitle, tvShopCartEmptyState, tvShopCartTotal,
          vShopCartDiscountSeparator, vShopCartTotalSeparator, webCheckout);
    }
    // Turns the numeric id of the first missing view into its resource name, in package:id/name
    // form, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException to signal that a required view was absent from the inflated
    // layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
