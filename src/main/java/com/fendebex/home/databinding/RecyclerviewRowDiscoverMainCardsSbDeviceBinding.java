/*
 * Binds the richer device card row, whose layout includes a media3 PlayerView, two buttons, nested
 * ConstraintLayout and LinearLayout groups and several text views. The static inflate methods
 * produce the view tree and always finish in bind. bind resolves each of the eighteen children by
 * id in a fixed order and passes them, with the LinearLayout root, to the private constructor. A
 * missing child stops bind at that point and throws, so every field of a returned binding refers
 * to a view under getRoot.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public final class RecyclerviewRowDiscoverMainCardsSbDeviceBinding implements ViewBinding {
  /**
   * Returned by getRoot. Its LinearLayout type matches the cast that bind performs on the inflated
   * root.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * All eighteen child fields are final, set once in the constructor, and non-null because of
   * bind's checks.
   */
  @NonNull
  public final MaterialButton btnDiscoverMainCardBuyNowSbDevice;

  @NonNull
  public final MaterialButton btnDiscoverMainCardLearnMoreSbDevice;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCoverSbDevice;

  @NonNull
  public final ImageView imgPlaceholder;

  @NonNull
  public final ConstraintLayout layoutDiscoverMainCardTitleSbDevice;

  @NonNull
  public final LinearLayout llStars;

  @NonNull
  public final ConstraintLayout loutBottom;

  @NonNull
  public final LinearLayout loutIntro;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final MaterialTextView tvShipToCountry;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescSbDevice;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardPriceSbDeviceP1;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardPriceSbDeviceP2;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardRatingSbDevice;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardSubtitleSbDevice;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleSbDevice;

  @NonNull
  public final PlayerView videoPlusDeal;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  /**
   * Private; only bind calls it, after every argument has passed its null check.
   */
  private RecyclerviewRowDiscoverMainCardsSbDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDiscoverMainCardBuyNowSbDevice,
      @NonNull MaterialButton btnDiscoverMainCardLearnMoreSbDevice,
      @NonNull FrameLayout frameDiscoverMainCardCoverSbDevice, @NonNull ImageView imgPlaceholder,
      @NonNull ConstraintLayout layoutDiscoverMainCardTitleSbDevice, @NonNull LinearLayout llStars,
      @NonNull ConstraintLayout loutBottom, @NonNull LinearLayout loutIntro,
      @NonNull TextView tvDiscount, @NonNull MaterialTextView tvShipToCountry,
      @NonNull MaterialTextView txtDiscoverMainCardDescSbDevice,
      @NonNull MaterialTextView txtDiscoverMainCardPriceSbDeviceP1,
      @NonNull MaterialTextView txtDiscoverMainCardPriceSbDeviceP2,
      @NonNull MaterialTextView txtDiscoverMainCardRatingSbDevice,
      @NonNull MaterialTextView txtDiscoverMainCardSubtitleSbDevice,
      @NonNull MaterialTextView txtDiscoverMainCardTitleSbDevice, @NonNull PlayerView videoPlusDeal,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.btnDiscoverMainCardBuyNowSbDevice = btnDiscoverMainCardBuyNowSbDevice;
    this.btnDiscoverMainCardLearnMoreSbDevice = btnDiscoverMainCardLearnMoreSbDevice;
    this.frameDiscoverMainCardCoverSbDevice = frameDiscoverMainCardCoverSbDevice;
    this.imgPlaceholder = imgPlaceholder;
    this.layoutDiscoverMainCardTitleSbDevice = layoutDiscoverMainCardTitleSbDevice;
    this.llStars = llStars;
    this.loutBottom = loutBottom;
    this.loutIntro = loutIntro;
    this.tvDiscount = tvDiscount;
    this.tvShipToCountry = tvShipToCountry;
    this.txtDiscoverMainCardDescSbDevice = txtDiscoverMainCardDescSbDevice;
    this.txtDiscoverMainCardPriceSbDeviceP1 = txtDiscoverMainCardPriceSbDeviceP1;
    this.txtDiscoverMainCardPriceSbDeviceP2 = txtDiscoverMainCardPriceSbDeviceP2;
    this.txtDiscoverMainCardRatingSbDevice = txtDiscoverMainCardRatingSbDevice;
    this.txtDiscoverMainCardSubtitleSbDevice = txtDiscoverMainCardSubtitleSbDevice;
    this.txtDiscoverMainCardTitleSbDevice = txtDiscoverMainCardTitleSbDevice;
    this.videoPlusDeal = videoPlusDeal;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsSbDeviceBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the root's layout_ attributes are not applied
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsSbDeviceBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the row's own root and the parent contributes only
    // layout params. Passing attachToParent as true then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_sb_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so a missing child throws even though the row may already
    // be in parent.
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsSbDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each step assigns id before its lookup. A break therefore leaves id pointing at the first
    // view that was not found, and all later lookups are skipped.
    missingId: {
      // Order matters for reporting: if both ll_stars and video_plus_deal are missing, the message
      // names ll_stars, because it is looked up first.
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

      id = R.id.layout_discover_main_card_title_sb_device;
      ConstraintLayout layoutDiscoverMainCardTitleSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutDiscoverMainCardTitleSbDevice == null) {
        break missingId;
      }

      id = R.id.ll_stars;
      LinearLayout llStars = ViewBindings.findChildViewById(rootView, id);
      if (llStars == null) {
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
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_ship_to_country;
      MaterialTextView tvShipToCountry = ViewBindings.findChildViewById(rootView, id);
      if (tvShipToCountry == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_sb_device;
      MaterialTextView txtDiscoverMainCardDescSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescSbDevice == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_price_sb_device_p1;
      MaterialTextView txtDiscoverMainCardPriceSbDeviceP1 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardPriceSbDeviceP1 == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_price_sb_device_p2;
      MaterialTextView txtDiscoverMainCardPriceSbDeviceP2 = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardPriceSbDeviceP2 == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_rating_sb_device;
      MaterialTextView txtDiscoverMainCardRatingSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardRatingSbDevice == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_subtitle_sb_device;
      MaterialTextView txtDiscoverMainCardSubtitleSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardSubtitleSbDevice == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_sb_device;
      MaterialTextView txtDiscoverMainCardTitleSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleSbDevice == null) {
        break missingId;
      }

      id = R.id.video_plus_deal;
      // findChildViewById returns an unchecked generic. The layout's video_plus_deal element must
      // therefore be a PlayerView or a subclass, or this assignment fails with ClassCastException
      // instead of the missing-view message.
      PlayerView videoPlusDeal = ViewBindings.findChildViewById(rootView, id);
      if (videoPlusDeal == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // The root is cast only once all eighteen lookups succeed. A root that is not a LinearLayout
      // throws ClassCastException here.
      return new RecyclerviewRowDiscoverMainCardsSbDeviceBinding((LinearLayout) rootView,
          btnDiscoverMainCardBuyNowSbDevice, btnDiscoverMainCardLearnMoreSbDevice,
          frameDiscoverMainCardCoverSbDevice, imgPlaceholder, layoutDiscoverMainCardTitleSbDevice,
          llStars, loutBottom, loutIntro, tvDiscount, tvShipToCountry, txtDiscoverMainCardDescSbDevice,
          txtDiscoverMainCardPriceSbDeviceP1, txtDiscoverMainCardPriceSbDeviceP2,
          txtDiscoverMainCardRatingSbDevice, txtDiscoverMainCardSubtitleSbDevice,
          txtDiscoverMainCardTitleSbDevice, videoPlusDeal, viewDiscoverMainMaterialCard);
    }
    // The numeric id becomes a package:type/entry name, for example one ending in id/lout_bottom
    // if that lookup failed, so the message shows the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
