/*
 * Binds the views of the subscription detail layout to typed fields so callers avoid repeated id
 * lookups. Either inflate overload builds the view tree from the layout resource and hands its
 * root to bind. bind resolves the fourteen required child views in a fixed order and constructs
 * the binding only when every one is found. A missing view stops bind with a NullPointerException
 * naming that view's resource id, so a binding that exists has all public fields non-null. The
 * root view is held privately and returned by getRoot.
 */
package com.fendebex.home.databinding;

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
import com.fendebex.home.R;

public final class FragmentSubcriptionDetailBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts the given view to ConstraintLayout, so the layout's
   * root must be one.
   */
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

  @NonNull
  public final PlayerView videoSubcription;

  @NonNull
  public final View viewShadow;

  /**
   * Private so instances come only from bind, after all fourteen lookups succeeded; it stores the
   * references without checking them again.
   */
  private FragmentSubcriptionDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTryFree, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemSubscriptionDetailCounter, @NonNull LinearLayout loutContent,
      @NonNull LinearLayout loutLogo, @NonNull TextView loutSoundSetting,
      @NonNull ConstraintLayout loutTryFree, @NonNull ConstraintLayout loutVideo,
      @NonNull NestedScrollView scContent, @NonNull Toolbar toolbar,
      @NonNull TextView tvPlusDealGuide, @NonNull TextView tvVideoTimer,
      @NonNull PlayerView videoSubcription, @NonNull View viewShadow) {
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

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached; the caller must add it somewhere.
   */
  @NonNull
  public static FragmentSubcriptionDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubcriptionDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while asking for no attachment lets the inflater build the root's layout
    // params from the parent's type without adding it. Attachment is done separately below so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_subcription_detail, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails fast rather than returning a partial binding: only the first id in the order below with
   * no matching view under rootView is reported, even if later ones are missing too. The cast of
   * rootView to ConstraintLayout happens only after all lookups succeed.
   */
  @NonNull
  public static FragmentSubcriptionDetailBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // Each step writes id before its lookup so that, after a break, id still holds the one that
      // failed.
      id = R.id.btn_try_free;
      MaterialButton btnTryFree = ViewBindings.findChildViewById(rootView, id);
      if (btnTryFree == null) {
        break missingId;
      }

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

      return new FragmentSubcriptionDetailBinding((ConstraintLayout) rootView, btnTryFree,
          imgBtnClose, itemSubscriptionDetailCounter, loutContent, loutLogo, loutSoundSetting,
          loutTryFree, loutVideo, scContent, toolbar, tvPlusDealGuide, tvVideoTimer,
          videoSubcription, viewShadow);
    }
    // getResourceName gives the full package:type/entry form, so a missing toolbar yields a
    // message ending in ":id/toolbar"; an id unknown to these resources makes this call throw
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
