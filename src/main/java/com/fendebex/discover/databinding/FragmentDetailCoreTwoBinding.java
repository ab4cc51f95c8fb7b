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
 * Typed, non-null references to the views of fragment_detail_core_two and to the bindings of its
 * three included layouts. Instances come only from bind, directly or through inflate.
 */
public final class FragmentDetailCoreTwoBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot so the ViewBinding contract gives callers the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final DotsIndicator indicatorCoreDetail;

  @NonNull
  public final TextView itemPulseDetailCounter;

  @NonNull
  public final TextView itemPulseDetailDontHearIt;

  @NonNull
  public final AppCompatImageView ivCoreDetailWorkflow;

  @NonNull
  public final TextView ivCoreSound;

  @NonNull
  public final ConstraintLayout layoutVideo;

  @NonNull
  public final ConstraintLayout layoutVideoFull;

  @NonNull
  public final LayoutCoreTwoDetailContactTunerBinding llContactTuner;

  @NonNull
  public final LayoutCoreTwoFeaturesBinding llCoreFeatures;

  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  @NonNull
  public final NestedScrollView nsvPulseDetail;

  @NonNull
  public final RecyclerView rvCoreAboveWhatTheyThink;

  @NonNull
  public final RecyclerView rvCoreMusicians;

  @NonNull
  public final RecyclerView rvCoreReviews;

  @NonNull
  public final RecyclerView rvCoreWearItAnywhere;

  @NonNull
  public final RecyclerView rvSbArtists;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvCoreDetailAllReviews;

  @NonNull
  public final TextView tvCoreDetailReviews;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final PlayerView videoCore;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  @NonNull
  public final ImageView videoSmartWatch;

  @NonNull
  public final PlayerView videoTracking;

  @NonNull
  public final PlayerView videoTuner;

  @NonNull
  public final View viewShadow;

  @NonNull
  public final ViewPager2 vpCorePressQuotes;

  /**
   * This is private and called only once bind has found every view, which is what makes every
   * field non-null.
   */
  private FragmentDetailCoreTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull DotsIndicator indicatorCoreDetail, @NonNull TextView itemPulseDetailCounter,
      @NonNull TextView itemPulseDetailDontHearIt, @NonNull AppCompatImageView ivCoreDetailWorkflow,
      @NonNull TextView ivCoreSound, @NonNull ConstraintLayout layoutVideo,
      @NonNull ConstraintLayout layoutVideoFull,
      @NonNull LayoutCoreTwoDetailContactTunerBinding llContactTuner,
      @NonNull LayoutCoreTwoFeaturesBinding llCoreFeatures,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull NestedScrollView nsvPulseDetail,
      @NonNull RecyclerView rvCoreAboveWhatTheyThink, @NonNull RecyclerView rvCoreMusicians,
      @NonNull RecyclerView rvCoreReviews, @NonNull RecyclerView rvCoreWearItAnywhere,
      @NonNull RecyclerView rvSbArtists, @NonNull Toolbar toolbar,
      @NonNull TextView tvCoreDetailAllReviews, @NonNull TextView tvCoreDetailReviews,
      @NonNull TextView tvVideoTimer, @NonNull PlayerView videoCore,
      @NonNull AppCompatImageView videoPulseFullScreen, @NonNull ImageView videoSmartWatch,
      @NonNull PlayerView videoTracking, @NonNull PlayerView videoTuner, @NonNull View viewShadow,
      @NonNull ViewPager2 vpCorePressQuotes) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.imgBtnClose = imgBtnClose;
    this.indicatorCoreDetail = indicatorCoreDetail;
    this.itemPulseDetailCounter = itemPulseDetailCounter;
    this.itemPulseDetailDontHearIt = itemPulseDetailDontHearIt;
    this.ivCoreDetailWorkflow = ivCoreDetailWorkflow;
    this.ivCoreSound = ivCoreSound;
    this.layoutVideo = layoutVideo;
    this.layoutVideoFull = layoutVideoFull;
    this.llContactTuner = llContactTuner;
    this.llCoreFeatures = llCoreFeatures;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.nsvPulseDetail = nsvPulseDetail;
    this.rvCoreAboveWhatTheyThink = rvCoreAboveWhatTheyThink;
    this.rvCoreMusicians = rvCoreMusicians;
    this.rvCoreReviews = rvCoreReviews;
    this.rvCoreWearItAnywhere = rvCoreWearItAnywhere;
    this.rvSbArtists = rvSbArtists;
    this.toolbar = toolbar;
    this.tvCoreDetailAllReviews = tvCoreDetailAllReviews;
    this.tvCoreDetailReviews = tvCoreDetailReviews;
    this.tvVideoTimer = tvVideoTimer;
    this.videoCore = videoCore;
    this.videoPulseFullScreen = videoPulseFullScreen;
    this.videoSmartWatch = videoSmartWatch;
    this.videoTracking = videoTracking;
    this.videoTuner = videoTuner;
    this.viewShadow = viewShadow;
    this.vpCorePressQuotes = vpCorePressQuotes;
  }

  /**
   * This returns the layout's top view, the same one passed to bind.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetailCoreTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailCoreTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params, and
    // the root is added by hand below instead. A null parent yields a root with no parent-derived
    // layout params.
    View root = inflater.inflate(R.layout.fragment_detail_core_two, parent, false);
    // The parent is only touched when attachToParent is true, so passing true with a null parent
    // throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every view in the layout is required. On the first id that cannot be found, the lookups stop
   * and a NullPointerException names that id. No partial binding is ever returned.
   */
  @NonNull
  public static FragmentDetailCoreTwoBinding bind(@NonNull View rootView) {
    // This holds the id of the lookup in progress, so after a break it still names the view that
    // was missing. Each lookup must set it before searching.
    int id;
    // Any break out of this block skips the return and falls through to the exception below. That
    // is the only way out of the block besides a complete binding.
    missingId: {
      id = R.id.avloadingIndicatorView;
      // The lookup is generic, so a view that exists under this id but has another class fails
      // with a ClassCastException at this assignment, not with the missing-id error.
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.indicator_core_detail;
      DotsIndicator indicatorCoreDetail = ViewBindings.findChildViewById(rootView, id);
      if (indicatorCoreDetail == null) {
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

      id = R.id.iv_core_detail_workflow;
      AppCompatImageView ivCoreDetailWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (ivCoreDetailWorkflow == null) {
        break missingId;
      }

      id = R.id.iv_core_sound;
      TextView ivCoreSound = ViewBindings.findChildViewById(rootView, id);
      if (ivCoreSound == null) {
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

      id = R.id.llContactTuner;
      // An included layout is found as a plain View and wrapped in its own binding on the next
      // line.
      View llContactTuner = ViewBindings.findChildViewById(rootView, id);
      if (llContactTuner == null) {
        break missingId;
      }
      // The nested bind checks the included layout's own views. If one of those is missing, it
      // throws its own error, which names that id rather than one from this layout.
      LayoutCoreTwoDetailContactTunerBinding binding_llContactTuner = LayoutCoreTwoDetailContactTunerBinding.bind(llContactTuner);

      id = R.id.llCoreFeatures;
      View llCoreFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llCoreFeatures == null) {
        break missingId;
      }
      LayoutCoreTwoFeaturesBinding binding_llCoreFeatures = LayoutCoreTwoFeaturesBinding.bind(llCoreFeatures);

      id = R.id.llDetailsBottomShopCard;
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.nsv_pulse_detail;
      NestedScrollView nsvPulseDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvPulseDetail == null) {
        break missingId;
      }

      id = R.id.rv_core_above_what_they_think;
      RecyclerView rvCoreAboveWhatTheyThink = ViewBindings.findChildViewById(rootView, id);
      if (rvCoreAboveWhatTheyThink == null) {
        break missingId;
      }

      id = R.id.rv_core_musicians;
      RecyclerView rvCoreMusicians = ViewBindings.findChildViewById(rootView, id);
      if (rvCoreMusicians == null) {
        break missingId;
      }

      id = R.id.rv_core_reviews;
      RecyclerView rvCoreReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvCoreReviews == null) {
        break missingId;
      }

      id = R.id.rv_core_wear_it_anywhere;
      RecyclerView rvCoreWearItAnywhere = ViewBindings.findChildViewById(rootView, id);
      if (rvCoreWearItAnywhere == null) {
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

      id = R.id.tv_core_detail_all_reviews;
      TextView tvCoreDetailAllReviews = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreDetailAllReviews == null) {
        break missingId;
      }

      id = R.id.tv_core_detail_reviews;
      TextView tvCoreDetailReviews = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreDetailReviews == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.video_core;
      PlayerView videoCore = ViewBindings.findChildViewById(rootView, id);
      if (videoCore == null) {
        break missingId;
      }

      id = R.id.video_pulse_full_screen;
      AppCompatImageView videoPulseFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPulseFullScreen == null) {
        break missingId;
      }

      id = R.id.videoSmartWatch;
      ImageView videoSmartWatch = ViewBindings.findChildViewById(rootView, id);
      if (videoSmartWatch == null) {
        break missingId;
      }

      id = R.id.video_tracking;
      PlayerView videoTracking = ViewBindings.findChildViewById(rootView, id);
      if (videoTracking == null) {
        break missingId;
      }

      id = R.id.videoTuner;
      PlayerView videoTuner = ViewBindings.findChildViewById(rootView, id);
      if (videoTuner == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      id = R.id.vp_core_press_quotes;
      ViewPager2 vpCorePressQuotes = ViewBindings.findChildViewById(rootView, id);
      if (vpCorePressQuotes == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout. Any other root class throws a
      // ClassCastException here, even after every child was found.
      return new FragmentDetailCoreTwoBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          imgBtnClose, indicatorCoreDetail, itemPulseDetailCounter, itemPulseDetailDontHearIt,
          ivCoreDetailWorkflow, ivCoreSound, layoutVideo, layoutVideoFull, binding_llContactTuner,
          binding_llCoreFeatures, binding_llDetailsBottomShopCard, nsvPulseDetail,
          rvCoreAboveWhatTheyThink, rvCoreMusicians, rvCoreReviews, rvCoreWearItAnywhere,
          rvSbArtists, toolbar, tvCoreDetailAllReviews, tvCoreDetailReviews, tvVideoTimer, videoCore,
          videoPulseFullScreen, videoSmartWatch, videoTracking, videoTuner, viewShadow,
          vpCorePressQuotes);
    }
    // This is reached only through a break, so id is the first lookup that failed, in the order
    // listed above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
