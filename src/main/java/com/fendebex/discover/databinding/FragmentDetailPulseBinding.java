package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.fendebex.discover.R;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Binding for R.layout.fragment_detail_pulse. An instance exists only when every listed view was
 * found, so no field is ever null. The root must be a ConstraintLayout.
 */
public final class FragmentDetailPulseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final DotsIndicator indicatorPulseDetail;

  @NonNull
  public final TextView itemPulseDetailCounter;

  @NonNull
  public final TextView itemPulseDetailDontHearIt;

  @NonNull
  public final AppCompatImageView ivPulseDetailWorkflow;

  @NonNull
  public final TextView ivPulseSound;

  @NonNull
  public final ConstraintLayout layoutVideo;

  @NonNull
  public final ConstraintLayout layoutVideoFull;

  /**
   * The included layout is held as its own binding, not the bare View, so its children are reached
   * through this object.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  @NonNull
  public final LayoutPulseFeaturesBinding llPulseFeatures;

  @NonNull
  public final NestedScrollView nsvPulseDetail;

  @NonNull
  public final RecyclerView rvPulseAboveMusiciansGallery;

  @NonNull
  public final RecyclerView rvPulseMusicians;

  @NonNull
  public final RecyclerView rvPulseWearItAnywhere;

  @NonNull
  public final RecyclerView rvReviews;

  @NonNull
  public final RecyclerView rvSbArtists;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPulseDetailAllReviews;

  @NonNull
  public final TextView tvPulseDetailReviews;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final PlayerView videoPulse;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  @NonNull
  public final View viewShadow;

  @NonNull
  public final ViewPager2 vpPulsePressQuotes;

  /**
   * Private, so instances come only from bind, which has already rejected any null view.
   */
  private FragmentDetailPulseBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull DotsIndicator indicatorPulseDetail, @NonNull TextView itemPulseDetailCounter,
      @NonNull TextView itemPulseDetailDontHearIt,
      @NonNull AppCompatImageView ivPulseDetailWorkflow, @NonNull TextView ivPulseSound,
      @NonNull ConstraintLayout layoutVideo, @NonNull ConstraintLayout layoutVideoFull,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull LayoutPulseFeaturesBinding llPulseFeatures, @NonNull NestedScrollView nsvPulseDetail,
      @NonNull RecyclerView rvPulseAboveMusiciansGallery,
      @NonNull RecyclerView rvPulseMusicians, @NonNull RecyclerView rvPulseWearItAnywhere,
      @NonNull RecyclerView rvReviews, @NonNull RecyclerView rvSbArtists, @NonNull Toolbar toolbar,
      @NonNull TextView tvPulseDetailAllReviews, @NonNull TextView tvPulseDetailReviews,
      @NonNull TextView tvVideoTimer, @NonNull PlayerView videoPulse,
      @NonNull AppCompatImageView videoPulseFullScreen, @NonNull View viewShadow,
      @NonNull ViewPager2 vpPulsePressQuotes) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.imgBtnClose = imgBtnClose;
    this.indicatorPulseDetail = indicatorPulseDetail;
    this.itemPulseDetailCounter = itemPulseDetailCounter;
    this.itemPulseDetailDontHearIt = itemPulseDetailDontHearIt;
    this.ivPulseDetailWorkflow = ivPulseDetailWorkflow;
    this.ivPulseSound = ivPulseSound;
    this.layoutVideo = layoutVideo;
    this.layoutVideoFull = layoutVideoFull;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.llPulseFeatures = llPulseFeatures;
    this.nsvPulseDetail = nsvPulseDetail;
    this.rvPulseAboveMusiciansGallery = rvPulseAboveMusiciansGallery;
    this.rvPulseMusicians = rvPulseMusicians;
    this.rvPulseWearItAnywhere = rvPulseWearItAnywhere;
    this.rvReviews = rvReviews;
    this.rvSbArtists = rvSbArtists;
    this.toolbar = toolbar;
    this.tvPulseDetailAllReviews = tvPulseDetailAllReviews;
    this.tvPulseDetailReviews = tvPulseDetailReviews;
    this.tvVideoTimer = tvVideoTimer;
    this.videoPulse = videoPulse;
    this.videoPulseFullScreen = videoPulseFullScreen;
    this.viewShadow = viewShadow;
    this.vpPulsePressQuotes = vpPulsePressQuotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params have nothing to resolve against and
   * nothing is attached.
   */
  @NonNull
  public static FragmentDetailPulseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed so the root's layout params resolve against it. False is passed so the
   * inflater returns the new root rather than the parent, and the view is then added by hand. A
   * null parent with attachToParent true throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentDetailPulseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_detail_pulse, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in declaration order and stops at the first one absent. findChildViewById
   * searches only below rootView, so rootView itself never matches an id.
   */
  @NonNull
  public static FragmentDetailPulseBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the missing view.
    int id;
    // Each null result breaks out of this block to the error path; a normal exit only happens
    // through the return.
    missingId: {
      id = R.id.avloadingIndicatorView;
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.indicator_pulse_detail;
      DotsIndicator indicatorPulseDetail = ViewBindings.findChildViewById(rootView, id);
      if (indicatorPulseDetail == null) {
        break missingId;
      }

      id = R.id.item_pulse_detail_counter;
      TextView itemPulseDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemPulseDetailCounter == null) {
        break missingId;
      }

      id = R.id.item_pulse_detail_dont_hear_it;
      TextView itemPulseDetailDontHearIt = ViewBindings.findChildViewById(rootView, id);
      if (itemPulseDetailDontHearIt == null) {
        break missingId;
      }

      id = R.id.iv_pulse_detail_workflow;
      AppCompatImageView ivPulseDetailWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseDetailWorkflow == null) {
        break missingId;
      }

      id = R.id.iv_pulse_sound;
      TextView ivPulseSound = ViewBindings.findChildViewById(rootView, id);
      if (ivPulseSound == null) {
        break missingId;
      }

      id = R.id.layout_video;
      ConstraintLayout layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.layout_video_full;
      ConstraintLayout layoutVideoFull = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoFull == null) {
        break missingId;
      }

      // An include is fetched as a plain View and passed to the nested binding's bind. That throws
      // its own exception if one of the included children is missing.
      id = R.id.llDetailsBottomShopCard;
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.llPulseFeatures;
      View llPulseFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llPulseFeatures == null) {
        break missingId;
      }
      LayoutPulseFeaturesBinding binding_llPulseFeatures = LayoutPulseFeaturesBinding.bind(llPulseFeatures);

      id = R.id.nsv_pulse_detail;
      NestedScrollView nsvPulseDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvPulseDetail == null) {
        break missingId;
      }

      id = R.id.rv_pulse_above_musicians_gallery;
      RecyclerView rvPulseAboveMusiciansGallery = ViewBindings.findChildViewById(rootView, id);
      if (rvPulseAboveMusiciansGallery == null) {
        break missingId;
      }

      id = R.id.rv_pulse_musicians;
      RecyclerView rvPulseMusicians = ViewBindings.findChildViewById(rootView, id);
      if (rvPulseMusicians == null) {
        break missingId;
      }

      id = R.id.rv_pulse_wear_it_anywhere;
      RecyclerView rvPulseWearItAnywhere = ViewBindings.findChildViewById(rootView, id);
      if (rvPulseWearItAnywhere == null) {
        break missingId;
      }

      id = R.id.rv_reviews;
      RecyclerView rvReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvReviews == null) {
        break missingId;
      }

      id = R.id.rv_sb_artists;
      RecyclerView rvSbArtists = ViewBindings.findChildViewById(rootView, id);
      if (rvSbArtists == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_all_reviews;
      TextView tvPulseDetailAllReviews = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailAllReviews == null) {
        break missingId;
      }

      id = R.id.tv_pulse_detail_reviews;
      TextView tvPulseDetailReviews = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseDetailReviews == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.video_pulse;
      PlayerView videoPulse = ViewBindings.findChildViewById(rootView, id);
      if (videoPulse == null) {
        break missingId;
      }

      id = R.id.video_pulse_full_screen;
      AppCompatImageView videoPulseFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPulseFullScreen == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      id = R.id.vp_pulse_press_quotes;
      ViewPager2 vpPulsePressQuotes = ViewBindings.findChildViewById(rootView, id);
      if (vpPulsePressQuotes == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout. It is reached
      // only after all 25 lookups succeed.
      return new FragmentDetailPulseBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          imgBtnClose, indicatorPulseDetail, itemPulseDetailCounter, itemPulseDetailDontHearIt,
          ivPulseDetailWorkflow, ivPulseSound, layoutVideo, layoutVideoFull,
          binding_llDetailsBottomShopCard, binding_llPulseFeatures, nsvPulseDetail,
          rvPulseAboveMusiciansGallery, rvPulseMusicians, rvPulseWearItAnywhere, rvReviews,
          rvSbArtists, toolbar, tvPulseDetailAllReviews, tvPulseDetailReviews, tvVideoTimer,
          videoPulse, videoPulseFullScreen, viewShadow, vpPulsePressQuotes);
    }
    // Reached only by a break. getResourceName turns the numeric id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
