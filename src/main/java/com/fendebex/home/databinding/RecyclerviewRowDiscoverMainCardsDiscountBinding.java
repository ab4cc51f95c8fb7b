/*
 * Wraps one inflated discount card row. The static inflate methods build the view tree from its
 * layout resource and pass it to bind, which looks up every required child by id and hands the
 * results to the private constructor. The binding holds final references to the row's LinearLayout
 * root and thirteen child views, so callers read them as fields instead of repeating id lookups. A
 * binding exists only when every lookup succeeded; otherwise bind throws before the constructor
 * runs.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.home.R;

public final class RecyclerviewRowDiscoverMainCardsDiscountBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed LinearLayout because bind casts the inflated root to that
   * class before constructing.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public child field is set once in the constructor and is non-null, since bind never
   * builds a binding when any of these views is absent.
   */
  @NonNull
  public final MaterialButton btnDiscoverMainCardDiscount;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCouponLocked;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCouponUnlocked;

  @NonNull
  public final ImageView imgDiscoverMainCardDiscountArrow1;

  @NonNull
  public final LinearLayout layoutDiscoverMainCardDescDiscountDaysSince;

  @NonNull
  public final LinearLayout lineDiscoverMainCardDescDiscountUnlockedTexts;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescDiscount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescDiscountCode;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescDiscountDaysCount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDiscountScroll;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleDiscount;

  @NonNull
  public final View viewDiscoverMainCardDivider;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  /**
   * Private, so a binding can only come from bind, which has already null-checked every argument;
   * the constructor itself stores them without checks.
   */
  private RecyclerviewRowDiscoverMainCardsDiscountBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDiscoverMainCardDiscount,
      @NonNull FrameLayout frameDiscoverMainCardCouponLocked,
      @NonNull FrameLayout frameDiscoverMainCardCouponUnlocked,
      @NonNull ImageView imgDiscoverMainCardDiscountArrow1,
      @NonNull LinearLayout layoutDiscoverMainCardDescDiscountDaysSince,
      @NonNull LinearLayout lineDiscoverMainCardDescDiscountUnlockedTexts,
      @NonNull MaterialTextView txtDiscoverMainCardDescDiscount,
      @NonNull MaterialTextView txtDiscoverMainCardDescDiscountCode,
      @NonNull MaterialTextView txtDiscoverMainCardDescDiscountDaysCount,
      @NonNull MaterialTextView txtDiscoverMainCardDiscountScroll,
      @NonNull MaterialTextView txtDiscoverMainCardTitleDiscount,
      @NonNull View viewDiscoverMainCardDivider,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.btnDiscoverMainCardDiscount = btnDiscoverMainCardDiscount;
    this.frameDiscoverMainCardCouponLocked = frameDiscoverMainCardCouponLocked;
    this.frameDiscoverMainCardCouponUnlocked = frameDiscoverMainCardCouponUnlocked;
    this.imgDiscoverMainCardDiscountArrow1 = imgDiscoverMainCardDiscountArrow1;
    this.layoutDiscoverMainCardDescDiscountDaysSince = layoutDiscoverMainCardDescDiscountDaysSince;
    this.lineDiscoverMainCardDescDiscountUnlockedTexts = lineDiscoverMainCardDescDiscountUnlockedTexts;
    this.txtDiscoverMainCardDescDiscount = txtDiscoverMainCardDescDiscount;
    this.txtDiscoverMainCardDescDiscountCode = txtDiscoverMainCardDescDiscountCode;
    this.txtDiscoverMainCardDescDiscountDaysCount = txtDiscoverMainCardDescDiscountDaysCount;
    this.txtDiscoverMainCardDiscountScroll = txtDiscoverMainCardDiscountScroll;
    this.txtDiscoverMainCardTitleDiscount = txtDiscoverMainCardTitleDiscount;
    this.viewDiscoverMainCardDivider = viewDiscoverMainCardDivider;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  /**
   * Returns the same view that was passed to bind; every child field refers to a view below it.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsDiscountBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and the root's layout_ attributes have no
    // container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsDiscountBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to LayoutInflater only so it can generate layout params for the root.
    // With attachToRoot false, inflate returns the row's own root rather than the parent, and
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_discount, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child still throws even when the row has already
    // been added to parent.
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsDiscountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup jump to the error code after it, with id still
    // holding the id that was not found; only a full pass reaches the return inside the block.
    missingId: {
      // Lookups run in this order and stop at the first null. If both the button and the card view
      // are missing, only the button's id is reported.
      id = R.id.btn_discover_main_card_discount;
      MaterialButton btnDiscoverMainCardDiscount = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverMainCardDiscount == null) {
        break missingId;
      }

      id = R.id.frame_discover_main_card_coupon_locked;
      FrameLayout frameDiscoverMainCardCouponLocked = ViewBindings.findChildViewById(rootView, id);
      if (frameDiscoverMainCardCouponLocked == null) {
        break missingId;
      }

      id = R.id.frame_discover_main_card_coupon_unlocked;
      FrameLayout frameDiscoverMainCardCouponUnlocked = ViewBindings.findChildViewById(rootView, id);
      if (frameDiscoverMainCardCouponUnlocked == null) {
        break missingId;
      }

      id = R.id.img_discover_main_card_discount_arrow_1;
      ImageView imgDiscoverMainCardDiscountArrow1 = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscoverMainCardDiscountArrow1 == null) {
        break missingId;
      }

      id = R.id.layout_discover_main_card_desc_discount_days_since;
      LinearLayout layoutDiscoverMainCardDescDiscountDaysSince = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverMainCardDescDiscountDaysSince == null) {
        break missingId;
      }

      id = R.id.line_discover_main_card_desc_discount_unlocked_texts;
      LinearLayout lineDiscoverMainCardDescDiscountUnlockedTexts = ViewBindings.findChildViewById(rootView, id);
      if (lineDiscoverMainCardDescDiscountUnlockedTexts == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_discount;
      MaterialTextView txtDiscoverMainCardDescDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescDiscount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_discount_code;
      MaterialTextView txtDiscoverMainCardDescDiscountCode = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescDiscountCode == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_discount_days_count;
      MaterialTextView txtDiscoverMainCardDescDiscountDaysCount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescDiscountDaysCount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_discount_scroll;
      MaterialTextView txtDiscoverMainCardDiscountScroll = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDiscountScroll == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_discount;
      MaterialTextView txtDiscoverMainCardTitleDiscount = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleDiscount == null) {
        break missingId;
      }

      id = R.id.view_discover_main_card_divider;
      View viewDiscoverMainCardDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainCardDivider == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // The cast happens only after all thirteen lookups succeed. A root that is not a
      // LinearLayout fails here with ClassCastException rather than with the missing-view message.
      return new RecyclerviewRowDiscoverMainCardsDiscountBinding((LinearLayout) rootView,
          btnDiscoverMainCardDiscount, frameDiscoverMainCardCouponLocked,
          frameDiscoverMainCardCouponUnlocked, imgDiscoverMainCardDiscountArrow1,
          layoutDiscoverMainCardDescDiscountDaysSince, lineDiscoverMainCardDescDiscountUnlockedTexts,
          txtDiscoverMainCardDescDiscount, txtDiscoverMainCardDescDiscountCode,
          txtDiscoverMainCardDescDiscountDaysCount, txtDiscoverMainCardDiscountScroll,
          txtDiscoverMainCardTitleDiscount, viewDiscoverMainCardDivider, viewDiscoverMainMaterialCard);
    }
    // getResourceName turns the numeric id into its package:type/entry text, for example a name
    // ending in id/frame_discover_main_card_coupon_locked when that lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets an exception and no partial binding; none of the views found before the
    // failure are returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
