/*
 * Binds the wearable accessories row layout, whose root is a LinearLayout, to eleven typed child
 * views: two buttons, three text views, a media player view, a card, a placeholder image and three
 * containers. Callers either use an inflate overload or call bind on an already inflated view, and
 * both paths end in bind. bind resolves the children in a fixed order and either returns a
 * complete binding or throws, naming the first absent ID. No binding is built with a missing view,
 * so the public fields can be used without null checks.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.home.R;

public final class RowHomeWearableAccessoriesBinding implements ViewBinding {

  /**
   * Not one of the looked-up children: bind gets it by casting the view it is given, and getRoot
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDiscoverMainCardBuyNowSbDevice;

  @NonNull
  public final MaterialButton btnDiscoverMainCardLearnMoreSbDevice;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCoverSbDevice;

  @NonNull
  public final ImageView imgPlaceholder;

  @NonNull
  public final ConstraintLayout loutBottom;

  @NonNull
  public final LinearLayout loutIntro;

  @NonNull
  public final MaterialTextView tvDiscount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDesc;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitle;

  /**
   * The media3 player view found under video_accessories; this class only holds the reference and
   * sets no player on it.
   */
  @NonNull
  public final PlayerView videoAccessories;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  private RowHomeWearableAccessoriesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDiscoverMainCardBuyNowSbDevice,
      @NonNull MaterialButton btnDiscoverMainCardLearnMoreSbDevice,
      @NonNull FrameLayout frameDiscoverMainCardCoverSbDevice, @NonNull ImageView imgPlaceholder,
      @NonNull ConstraintLayout loutBottom, @NonNull LinearLayout loutIntro,
      @NonNull MaterialTextView tvDiscount, @NonNull MaterialTextView txtDiscoverMainCardDesc,
      @NonNull MaterialTextView txtDiscoverMainCardTitle, @NonNull PlayerView videoAccessories,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.btnDiscoverMainCardBuyNowSbDevice = btnDiscoverMainCardBuyNowSbDevice;
    this.btnDiscoverMainCardLearnMoreSbDevice = btnDiscoverMainCardLearnMoreSbDevice;
    this.frameDiscoverMainCardCoverSbDevice = frameDiscoverMainCardCoverSbDevice;
    this.imgPlaceholder = imgPlaceholder;
    this.loutBottom = loutBottom;
    this.loutIntro = loutIntro;
    this.tvDiscount = tvDiscount;
    this.txtDiscoverMainCardDesc = txtDiscoverMainCardDesc;
    this.txtDiscoverMainCardTitle = txtDiscoverMainCardTitle;
    this.videoAccessories = videoAccessories;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHomeWearableAccessoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a container: the root is neither attached nor given layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHomeWearableAccessoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so inflate returns the layout root itself, which bind needs;
    // passing true would make it return the parent instead.
    View root = inflater.inflate(R.layout.row_home_wearable_accessories, parent, false);
    // When attachToParent is true the parent must be non-null, or addView throws
    // NullPointerException; bind runs after attaching, so a failed lookup leaves the view already
    // added to the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHomeWearableAccessoriesBinding bind(@NonNull View rootView) {
    // Each lookup below first stores its ID here; a break leaves the ID of the view that failed,
    // for the message built after the block.
    int id;
    missingId: {
      // Lookups run in the order of the fields, so when several views are absent only the first
      // one reached is reported, e.g. the buy now button if it is among them.
      id = R.id.btn_discover_main_card_buy_now_sb_device;
      MaterialButton btnDiscoverMainCardBuyNowSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverMainCardBuyNowSbDevice == null) {
        break missingId;
      }

      id = R.id.btn_discover_main_card_learn_more_sb_device;
      MaterialButton btnDiscoverMainCardLearnMoreSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverMainCardLearnMoreSbDevice == null) {
        break missingId;
      }

      id = R.id.frame_discover_main_card_cover_sb_device;
      FrameLayout frameDiscoverMainCardCoverSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (frameDiscoverMainCardCoverSbDevice == null) {
        break missingId;
      }

      id = R.id.img_placeholder;
      ImageView imgPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (imgPlaceholder == null) {
        break missingId;
      }

      id = R.id.lout_bottom;
      ConstraintLayout loutBottom = ViewBindings.findChildViewById(rootView, id);
      if (loutBottom == null) {
        break missingId;
      }

      id = R.id.lout_intro;
      LinearLayout loutIntro = ViewBindings.findChildViewById(rootView, id);
      if (loutIntro == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      MaterialTextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc;
      MaterialTextView txtDiscoverMainCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDesc == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title;
      MaterialTextView txtDiscoverMainCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitle == null) {
        break missingId;
      }

      id = R.id.video_accessories;
      PlayerView videoAccessories = ViewBindings.findChildViewById(rootView, id);
      if (videoAccessories == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // The cast to LinearLayout happens only after all eleven lookups succeed, so a root of
      // another type passes the checks and then throws ClassCastException here.
      return new RowHomeWearableAccessoriesBinding((LinearLayout) rootView,
          btnDiscoverMainCardBuyNowSbDevice, btnDiscoverMainCardLearnMoreSbDevice,
          frameDiscoverMainCardCoverSbDevice, imgPlaceholder, loutBottom, loutIntro, tvDiscount,
          txtDiscoverMainCardDesc, txtDiscoverMainCardTitle, videoAccessories,
          viewDiscoverMainMaterialCard);
    }
    // Resolves the numeric ID to its package:type/entry resource name, e.g. a layout without
    // lout_intro gives a message ending in :id/lout_intro; the exception type is
    // NullPointerException though nothing null is dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
