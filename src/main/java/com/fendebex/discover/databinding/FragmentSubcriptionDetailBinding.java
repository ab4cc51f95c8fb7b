/*
 * Gives typed access to the views of the fragment_subcription_detail layout: a media3 PlayerView,
 * a toolbar, a try-free button, timer and guide texts, scroll content and several containers. The
 * inflate overloads build the tree and always end in bind. bind checks the required ids in a fixed
 * order and stops at the first one not found, reporting it by resource name; otherwise it hands
 * them all to the private constructor. Nothing is looked up again later, so each field stays tied
 * to the tree bound at creation.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.R;

public final class FragmentSubcriptionDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTryFree;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemSubscriptionDetailCounter;

  @NonNull
  public final LinearLayout loutContent;

  @NonNull
  public final LinearLayout loutLogo;

  /**
   * Typed as TextView despite its lout prefix; bind's typed assignment requires the layout element
   * to be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView loutSoundSetting;

  @NonNull
  public final ConstraintLayout loutTryFree;

  @NonNull
  public final ConstraintLayout loutVideo;

  @NonNull
  public final NestedScrollView scContent;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPlusDealGuide;

  @NonNull
  public final TextView tvVideoTimer;

  /**
   * A media3 PlayerView only shows playback once a Player has been set on it; this binding sets
   * none.
   */
  @NonNull
  public final PlayerView videoSubcription;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so only bind creates instances, after confirming every view exists.
   */
  private FragmentSubcriptionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTryFree, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemSubscriptionDetailCounter, @NonNull LinearLayout loutContent,
      @NonNull LinearLayout loutLogo, @NonNull TextView loutSoundSetting,
      @NonNull ConstraintLayout loutTryFree, @NonNull ConstraintLayout loutVideo,
      @NonNull NestedScrollView scContent, @NonNull Toolbar toolbar, @NonNull TextView tvPlusDealGuide,
      @NonNull TextView tvVideoTimer, @NonNull PlayerView videoSubcription,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnTryFree = btnTryFree;
    this.imgBtnClose = imgBtnClose;
    this.itemSubscriptionDetailCounter = itemSubscriptionDetailCounter;
    this.loutContent = loutContent;
    this.loutLogo = loutLogo;
    this.loutSoundSetting = loutSoundSetting;
    this.loutTryFree = loutTryFree;
    this.loutVideo = loutVideo;
    this.scContent = scContent;
    this.toolbar = toolbar;
    this.tvPlusDealGuide = tvPlusDealGuide;
    this.tvVideoTimer = tvVideoTimer;
    this.videoSubcription = videoSubcription;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubcriptionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubcriptionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so that bind gets the layout's own root rather than parent, while parent
    // still shapes the root's layout params.
    View root = inflater.inflate(R.layout.fragment_subcription_detail, parent, false);
    // attachToParent true with a null parent fails here, so callers that attach must pass a
    // container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubcriptionDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each search, so leaving this block by break keeps the first missing id.
    // If lout_logo is absent, the exception names lout_logo even when toolbar and later views are
    // missing too.
    missingId: {
      id = R.id.btn_try_free;
      // The typed assignment checks the found view's class, so a wrong element type throws
      // ClassCastException rather than breaking to the missing-id message.
      MaterialButton btnTryFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryFree == null) {
        break missingId;
      }

      // The magnetic tuner detail layout uses the same id, but each lookup searches only below
      // this rootView, so each binding finds its own view.
      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.item_subscription_detail_counter;
      TextView itemSubscriptionDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemSubscriptionDetailCounter == null) {
        break missingId;
      }

      id = R.id.lout_content;
      LinearLayout loutContent = ViewBindings.findChildViewById(rootView, id);
      if (loutContent == null) {
        break missingId;
      }

      id = R.id.lout_logo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.lout_sound_setting;
      TextView loutSoundSetting = ViewBindings.findChildViewById(rootView, id);
      if (loutSoundSetting == null) {
        break missingId;
      }

      id = R.id.lout_try_free;
      ConstraintLayout loutTryFree = ViewBindings.findChildViewById(rootView, id);
      if (loutTryFree == null) {
        break missingId;
      }

      id = R.id.lout_video;
      ConstraintLayout loutVideo = ViewBindings.findChildViewById(rootView, id);
      if (loutVideo == null) {
        break missingId;
      }

      id = R.id.sc_content;
      NestedScrollView scContent = ViewBindings.findChildViewById(rootView, id);
      if (scContent == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_plus_deal_guide;
      TextView tvPlusDealGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvPlusDealGuide == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.video_subcription;
      PlayerView videoSubcription = ViewBindings.findChildViewById(rootView, id);
      if (videoSubcription == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only once all lookups have succeeded; the root must be a ConstraintLayout or the
      // cast throws.
      return new FragmentSubcriptionDetailBinding((ConstraintLayout) rootView, btnTryFree,
          imgBtnClose, itemSubscriptionDetailCounter, loutContent, loutLogo, loutSoundSetting,
          loutTryFree, loutVideo, scContent, toolbar, tvPlusDealGuide, tvVideoTimer,
          videoSubcription, viewShadow);
    }
    // getResourceName turns the stored id into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
