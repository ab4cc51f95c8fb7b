/*
 * Holds typed references to eleven views of an item with a LinearLayout root: two buttons, a
 * frame, two images, a ConstraintLayout, a nested LinearLayout, two text views, a media3 player
 * view and a card. The inflate overloads create the tree and pass it to bind. bind searches for
 * the eleven ids in a fixed order and stops at the first missing one; only when all are found does
 * it build the instance. Callers then reach each view through its public final field and the whole
 * tree through getRoot.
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

public final class ItemHomeIndiegogoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDiscoverCoreTwoKickstarter;

  @NonNull
  public final MaterialButton btnDiscoverMainCardBuyNowSbDevice;

  @NonNull
  public final FrameLayout frameDiscoverMainCardCoverSbDevice;

  @NonNull
  public final ImageView imgPlaceholderKickstarter;

  @NonNull
  public final ImageView ivKickstarterText;

  @NonNull
  public final ConstraintLayout loutBottom;

  @NonNull
  public final LinearLayout loutIntro;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardDescSbDevice;

  @NonNull
  public final MaterialTextView txtDiscoverMainCardTitleSbDevice;

  /**
   * The binding only holds this player view reference; nothing here attaches a player to it or
   * releases one.
   */
  @NonNull
  public final PlayerView videoKickstarter;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  private ItemHomeIndiegogoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnDiscoverCoreTwoKickstarter,
      @NonNull MaterialButton btnDiscoverMainCardBuyNowSbDevice,
      @NonNull FrameLayout frameDiscoverMainCardCoverSbDevice,
      @NonNull ImageView imgPlaceholderKickstarter, @NonNull ImageView ivKickstarterText,
      @NonNull ConstraintLayout loutBottom, @NonNull LinearLayout loutIntro,
      @NonNull MaterialTextView txtDiscoverMainCardDescSbDevice,
      @NonNull MaterialTextView txtDiscoverMainCardTitleSbDevice,
      @NonNull PlayerView videoKickstarter,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.btnDiscoverCoreTwoKickstarter = btnDiscoverCoreTwoKickstarter;
    this.btnDiscoverMainCardBuyNowSbDevice = btnDiscoverMainCardBuyNowSbDevice;
    this.frameDiscoverMainCardCoverSbDevice = frameDiscoverMainCardCoverSbDevice;
    this.imgPlaceholderKickstarter = imgPlaceholderKickstarter;
    this.ivKickstarterText = ivKickstarterText;
    this.loutBottom = loutBottom;
    this.loutIntro = loutIntro;
    this.txtDiscoverMainCardDescSbDevice = txtDiscoverMainCardDescSbDevice;
    this.txtDiscoverMainCardTitleSbDevice = txtDiscoverMainCardTitleSbDevice;
    this.videoKickstarter = videoKickstarter;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeIndiegogoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout_ attributes have no parent to resolve against, so
    // LayoutInflater drops them; use the three-argument form when the root's size matters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeIndiegogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the layout; the parent only supplies layout params.
    // addView below attaches when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_home_indiegogo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeIndiegogoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Lookups run in declaration order with id updated first, so the reported id is always the
    // earliest missing one even if later views are absent too. For example, a layout missing both
    // lout_intro and lout_bottom reports only lout_bottom, since it is searched first.
    missingId: {
      id = R.id.btn_discover_core_two_kickstarter;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // so every id here must sit below the root.
      MaterialButton btnDiscoverCoreTwoKickstarter = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverCoreTwoKickstarter == null) {
        break missingId;
      }

      id = R.id.btn_discover_main_card_buy_now_sb_device;
      MaterialButton btnDiscoverMainCardBuyNowSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscoverMainCardBuyNowSbDevice == null) {
        break missingId;
      }

      id = R.id.frame_discover_main_card_cover_sb_device;
      FrameLayout frameDiscoverMainCardCoverSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (frameDiscoverMainCardCoverSbDevice == null) {
        break missingId;
      }

      id = R.id.img_placeholder_kickstarter;
      ImageView imgPlaceholderKickstarter = ViewBindings.findChildViewById(rootView, id);
      if (imgPlaceholderKickstarter == null) {
        break missingId;
      }

      id = R.id.iv_kickstarter_text;
      ImageView ivKickstarterText = ViewBindings.findChildViewById(rootView, id);
      if (ivKickstarterText == null) {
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

      id = R.id.txt_discover_main_card_desc_sb_device;
      MaterialTextView txtDiscoverMainCardDescSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDescSbDevice == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title_sb_device;
      MaterialTextView txtDiscoverMainCardTitleSbDevice = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitleSbDevice == null) {
        break missingId;
      }

      id = R.id.video_kickstarter;
      PlayerView videoKickstarter = ViewBindings.findChildViewById(rootView, id);
      if (videoKickstarter == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // Reaching this return means every lookup above succeeded, so every field is non-null; the
      // cast assumes the layout root is a LinearLayout and throws ClassCastException otherwise.
      return new ItemHomeIndiegogoBinding((LinearLayout) rootView, btnDiscoverCoreTwoKickstarter,
          btnDiscoverMainCardBuyNowSbDevice, frameDiscoverMainCardCoverSbDevice,
          imgPlaceholderKickstarter, ivKickstarterText, loutBottom, loutIntro,
          txtDiscoverMainCardDescSbDevice, txtDiscoverMainCardTitleSbDevice, videoKickstarter,
          viewDiscoverMainMaterialCard);
    }
    // getResourceName yields the package:type/entry form, so the message names the id as it
    // appears in the resources rather than as a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
