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
 * View binding for R.layout.fragment_detail_core. Instances come only from bind(), so every public
 * field is non-null once construction finishes, and each one refers to a view inside getRoot().
 */
public final class FragmentDetailCoreBinding implements ViewBinding {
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

  /**
   * Despite its prefix, this is typed as a TextView. The element with this id must be a TextView
   * or a subclass, or the assignment in bind() fails with ClassCastException.
   */
  @NonNull
  public final TextView ivCoreSound;

  @NonNull
  public final ConstraintLayout layoutVideo;

  @NonNull
  public final ConstraintLayout layoutVideoFull;

  /**
   * Holds a nested binding, not a view. Use its getRoot() to reach the included view itself.
   */
  @NonNull
  public final LayoutCoreFeaturesBinding llCoreFeatures;

  /**
   * Holds a nested binding, not a view. Use its getRoot() to reach the included view itself.
   */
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
  public final RecyclerView rvCoreWorksInLoud;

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

  /**
   * The media3 player surface. Attaching a player and releasing it is left to the code that owns
   * this binding.
   */
  @NonNull
  public final PlayerView videoCore;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  @NonNull
  public final View viewShadow;

  /**
   * Page count and content come from whatever adapter the owner sets. The binding only exposes the
   * pager.
   */
  @NonNull
  public final ViewPager2 vpCorePressQuotes;

  /**
   * Private so that only bind() can create instances. It receives views that have already been
   * checked for null.
   */
  private FragmentDetailCoreBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull DotsIndicator indicatorCoreDetail, @NonNull TextView itemPulseDetailCounter,
      @NonNull TextView itemPulseDetailDontHearIt, @NonNull AppCompatImageView ivCoreDetailWorkflow,
      @NonNull TextView ivCoreSound, @NonNull ConstraintLayout layoutVideo,
      @NonNull ConstraintLayout layoutVideoFull, @NonNull LayoutCoreFeaturesBinding llCoreFeatures,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull NestedScrollView nsvPulseDetail, @NonNull RecyclerView rvCoreAboveWhatTheyThink,
      @NonNull RecyclerView rvCoreMusicians, @NonNull RecyclerView rvCoreReviews,
      @NonNull RecyclerView rvCoreWearItAnywhere, @NonNull RecyclerView rvCoreWorksInLoud,
      @NonNull RecyclerView rvSbArtists, @NonNull Toolbar toolbar,
      @NonNull TextView tvCoreDetailAllReviews, @NonNull TextView tvCoreDetailReviews,
      @NonNull TextView tvVideoTimer, @NonNull PlayerView videoCore,
      @NonNull AppCompatImageView videoPulseFullScreen, @NonNull View viewShadow,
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
    this.llCoreFeatures = llCoreFeatures;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.nsvPulseDetail = nsvPulseDetail;
    this.rvCoreAboveWhatTheyThink = rvCoreAboveWhatTheyThink;
    this.rvCoreMusicians = rvCoreMusicians;
    this.rvCoreReviews = rvCoreReviews;
    this.rvCoreWearItAnywhere = rvCoreWearItAnywhere;
    this.rvCoreWorksInLoud = rvCoreWorksInLoud;
    this.rvSbArtists = rvSbArtists;
    this.toolbar = toolbar;
    this.tvCoreDetailAllReviews = tvCoreDetailAllReviews;
    this.tvCoreDetailReviews = tvCoreDetailReviews;
    this.tvVideoTimer = tvVideoTimer;
    this.videoCore = videoCore;
    this.videoPulseFullScreen = videoPulseFullScreen;
    this.viewShadow = viewShadow;
    this.vpCorePressQuotes = vpCorePressQuotes;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind(), already cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static FragmentDetailCoreBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes have nothing to resolve against, so the
    // caller must size or attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailCoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root by hand afterwards. This keeps
    // the returned view as the layout's own root and not the parent, so bind() receives the
    // ConstraintLayout. Passing attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.fragment_detail_core, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Use this for a view that is already inflated from fragment_detail_core. It does not inflate
   * anything itself, and it fails if any required id is absent.
   */
  @NonNull
  public static FragmentDetailCoreBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported after the block.
    int id;
    // The lookups run in a fixed order and stop at the first absent view. When several ids are
    // missing, only the earliest in this sequence is reported.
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

      id = R.id.llCoreFeatures;
      View llCoreFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llCoreFeatures == null) {
        break missingId;
      }
      // An included layout is wrapped in its own binding. That bind() can throw its own
      // missing-view exception for ids inside the include, before the remaining lookups here run.
      LayoutCoreFeaturesBinding binding_llCoreFeatures = LayoutCoreFeaturesBinding.bind(llCoreFeatures);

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

      id = R.id.rv_core_works_in_loud;
      RecyclerView rvCoreWorksInLoud = ViewBindings.findChildViewById(rootView, id);
      if (rvCoreWorksInLoud == null) {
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

      // The cast requires the view passed to bind() to be a ConstraintLayout. Binding any other
      // root type throws ClassCastException even when every child id is present.
      return new FragmentDetailCoreBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          imgBtnClose, indicatorCoreDetail, itemPulseDetailCounter, itemPulseDetailDontHearIt,
          ivCoreDetailWorkflow, ivCoreSound, layoutVideo, layoutVideoFull, binding_llCoreFeatures,
          binding_llDetailsBottomShopCard, nsvPulseDetail, rvCoreAboveWhatTheyThink, rvCoreMusicians,
          rvCoreReviews, rvCoreWearItAnywhere, rvCoreWorksInLoud, rvSbArtists, toolbar,
          tvCoreDetailAllReviews, tvCoreDetailReviews, tvVideoTimer, videoCore, videoPulseFullScreen,
          viewShadow, vpCorePressQuotes);
    }
    // Reached only through a break, so id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the full resource name, for example "<package>:id/toolbar" when the toolbar lookup
    // fails, instead of the raw integer id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
