/*
 * Gives typed access to the root LinearLayout of the
 * recyclerview_row_discover_main_cards_plus_deals layout and ten views inside it. Among them are a
 * media3 PlayerView, a placeholder ImageView, a MaterialCardView, a MaterialButton and
 * MaterialTextViews. Either inflate overload creates the tree and passes its root to bind. bind
 * fetches the ten children in field order and calls the private constructor only when every one is
 * present. Because all fields are final, each binding refers to one inflated tree for its whole
 * life.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.media3.ui.PlayerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.discover.R;

public final class RecyclerviewRowDiscoverMainCardsPlusDealsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDiscoverMainCardLearnMoreSbDevice;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCoverSbDevice;

  @NonNull
  public final ImageView imgPlaceholder;

  @NonNull
  public final ImageView imvPlus;

  @NonNull
  public final LinearLayout loutBottom;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescSbPlus;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleSbPlus;

  /**
   * A media3 PlayerView. The binding only holds it, so attaching and releasing a player are left
   * to the code that uses this row.
   */
  @NonNull
  public final PlayerView videoPlusDeal;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  private RecyclerviewRowDiscoverMainCardsPlusDealsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDiscoverMainCardLearnMoreSbDevice,
      @NonNull FrameLayout frameDiscoverMainCardCoverSbDevice,
      @NonNull ImageView imgPlaceholder, @NonNull ImageView imvPlus, @NonNull LinearLayout loutBottom, @NonNull TextView tvDiscount,
      @NonNull MaterialTextView txtDiscoverMainCardDescSbPlus,
      @NonNull MaterialTextView txtDiscoverMainCardTitleSbPlus, @NonNull PlayerView videoPlusDeal,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.btnDiscoverMainCardLearnMoreSbDevice = btnDiscoverMainCardLearnMoreSbDevice;
    this.frameDiscoverMainCardCoverSbDevice = frameDiscoverMainCardCoverSbDevice;
    this.imgPlaceholder = imgPlaceholder;
    this.imvPlus = imvPlus;
    this.loutBottom = loutBottom;
    this.tvDiscount = tvDiscount;
    this.txtDiscoverMainCardDescSbPlus = txtDiscoverMainCardDescSbPlus;
    this.txtDiscoverMainCardTitleSbPlus = txtDiscoverMainCardTitleSbPlus;
    this.videoPlusDeal = videoPlusDeal;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsPlusDealsBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent, so the row comes back unattached and without a container's layout parameters. The
    // three-argument form with a parent and false is the one that applies the row's XML sizes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsPlusDealsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached regardless of attachToParent, so bind always receives the row's own
    // root, not the parent.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_plus_deals, parent, false);
    if (attachToParent) {
      // Only when attachToParent is true; a null parent then throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsPlusDealsBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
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

      id = R.id.imv_plus;
      ImageView imvPlus = ViewBindings.findChildViewById(rootView, id);
      if (imvPlus == null) {
        break missingId;
      }


      id = R.id.lout_bottom;
      LinearLayout loutBottom = ViewBindings.findChildViewById(rootView, id);
      if (loutBottom == null) {
        break missingId;
      }


      id = R.id.tv_discount;
      // tvDiscount is a plain TextView, while the two text fields below are MaterialTextView. The
      // generic lookup casts at each assignment, so a view of the wrong class throws
      // ClassCastException here rather than the missing-view exception.
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc_sb_plus;
      MaterialTextView txtDiscoverMainCardDescSbPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescSbPlus == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_sb_plus;
      MaterialTextView txtDiscoverMainCardTitleSbPlus = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleSbPlus == null) {
        break missingId;
      }

      id = R.id.video_plus_deal;
      // Required like every other child: a layout without this ID fails bind with the missing-view
      // exception, never with a null field.
      PlayerView videoPlusDeal = ViewBindings.findChildViewById(rootView, id);
      if (videoPlusDeal == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout. The
      // constructor arguments follow the field order.
      return new RecyclerviewRowDiscoverMainCardsPlusDealsBinding((LinearLayout) rootView, btnDiscoverMainCardLearnMoreSbDevice,
          frameDiscoverMainCardCoverSbDevice, imgPlaceholder,
          imvPlus, loutBottom, tvDiscount, txtDiscoverMainCardDescSbPlus,
          txtDiscoverMainCardTitleSbPlus, videoPlusDeal, viewDiscoverMainMaterialCard);
    }
    // id holds the first absent ID. For example, if img_placeholder is absent, lookups stop after
    // two successes and the message ends with img_placeholder's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
