/*
 * Binds the fragment_wave_in_ear_detail layout to typed, final view references. inflate builds the
 * hierarchy from the layout resource, optionally attaches it to a parent, then hands the root to
 * bind. bind looks up each required child by ID in a fixed order, wraps the two included layouts
 * in their own binding objects, and passes every result to the private constructor. The
 * constructor is reached only after every lookup succeeds, so every public field of an existing
 * instance is non-null. The first failed lookup ends bind with a NullPointerException whose
 * message names that view's resource ID.
 */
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

import com.google.android.material.button.MaterialButton;
import com.fendebex.discover.R;
import com.fendebex.home.databinding.LayoutDetailsBottomShopCardBinding;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds the root and every looked-up view in final fields, so an instance stays tied to the one
 * hierarchy it was bound to; binding another inflated copy of the layout needs a new instance.
 */
public final class FragmentWaveInEarDetailBinding implements ViewBinding {
  /**
   * Private and reached through getRoot; typed as ConstraintLayout because bind casts the root to
   * that class before construction.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final MaterialButton btnCheckAllReviews;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemDetailAdjustable;

  @NonNull
  public final TextView itemDetailCounter;

  @NonNull
  public final AppCompatImageView ivAccessories;

  @NonNull
  public final AppCompatImageView ivCable;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailFourth;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailGif;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailThird;

  @NonNull
  public final AppCompatImageView ivRes;

  /**
   * Declared as a TextView, so bind succeeds only if the layout places a TextView or a subclass of
   * it under this ID.
   */
  @NonNull
  public final TextView ivSound;

  @NonNull
  public final AppCompatImageView ivStudio;

  @NonNull
  public final ConstraintLayout layoutVideo;

  /**
   * Holds a nested binding object for an included layout, not the raw included view; that binding
   * class comes from a different package, and bind builds it from the view found under
   * llDetailsBottomShopCard.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  /**
   * Nested binding for the second included layout, built in bind from the view found under
   * llItemWaveDetailProductFeatures.
   */
  @NonNull
  public final ItemWaveDetailProductFeaturesBinding llItemWaveDetailProductFeatures;

  @NonNull
  public final NestedScrollView nsvDetail;

  @NonNull
  public final RecyclerView rvMusicians;

  @NonNull
  public final RecyclerView rvReviews;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccessoriesDescription;

  @NonNull
  public final TextView tvAccessoriesTitle;

  @NonNull
  public final TextView tvAudioClearity;

  @NonNull
  public final TextView tvAudioClearityDescription;

  @NonNull
  public final TextView tvBlockOutNoiseDescription;

  @NonNull
  public final TextView tvBlockOutNoiseTitle;

  @NonNull
  public final TextView tvCableDescription;

  @NonNull
  public final TextView tvCableTitle;

  @NonNull
  public final TextView tvRealReviewsLogo;

  @NonNull
  public final TextView tvRealReviewsTitle;

  @NonNull
  public final TextView tvResDescription;

  @NonNull
  public final TextView tvResTitle;

  @NonNull
  public final TextView tvStudioDescription;

  @NonNull
  public final TextView tvStudioTitle;

  @NonNull
  public final TextView tvTailorDescription;

  @NonNull
  public final TextView tvTailorTitle;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final TextView tvWaveListeningDescription;

  @NonNull
  public final TextView tvWaveListeningTitle;

  /**
   * Nothing in this class attaches a player to either PlayerView; that is left to the caller.
   */
  @NonNull
  public final PlayerView video;

  @NonNull
  public final PlayerView videoTailor;

  /**
   * A plain View, so any View subclass under this ID satisfies bind.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Private, so instances come only from bind, which calls it after all null checks pass; it
   * stores references and does no checking of its own.
   */
  private FragmentWaveInEarDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView,
      @NonNull MaterialButton btnCheckAllReviews, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemDetailAdjustable, @NonNull TextView itemDetailCounter,
      @NonNull AppCompatImageView ivAccessories, @NonNull AppCompatImageView ivCable,
      @NonNull AppCompatImageView ivMinuendoDetailFourth,
      @NonNull AppCompatImageView ivMinuendoDetailGif,
      @NonNull AppCompatImageView ivMinuendoDetailThird, @NonNull AppCompatImageView ivRes,
      @NonNull TextView ivSound, @NonNull AppCompatImageView ivStudio,
      @NonNull ConstraintLayout layoutVideo,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull ItemWaveDetailProductFeaturesBinding llItemWaveDetailProductFeatures,
      @NonNull NestedScrollView nsvDetail, @NonNull RecyclerView rvMusicians,
      @NonNull RecyclerView rvReviews, @NonNull Toolbar toolbar,
      @NonNull TextView tvAccessoriesDescription, @NonNull TextView tvAccessoriesTitle,
      @NonNull TextView tvAudioClearity, @NonNull TextView tvAudioClearityDescription,
      @NonNull TextView tvBlockOutNoiseDescription, @NonNull TextView tvBlockOutNoiseTitle,
      @NonNull TextView tvCableDescription, @NonNull TextView tvCableTitle,
      @NonNull TextView tvRealReviewsLogo, @NonNull TextView tvRealReviewsTitle,
      @NonNull TextView tvResDescription, @NonNull TextView tvResTitle,
      @NonNull TextView tvStudioDescription, @NonNull TextView tvStudioTitle,
      @NonNull TextView tvTailorDescription, @NonNull TextView tvTailorTitle,
      @NonNull TextView tvVideoTimer, @NonNull TextView tvWaveListeningDescription,
      @NonNull TextView tvWaveListeningTitle, @NonNull PlayerView video,
      @NonNull PlayerView videoTailor, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.btnCheckAllReviews = btnCheckAllReviews;
    this.imgBtnClose = imgBtnClose;
    this.itemDetailAdjustable = itemDetailAdjustable;
    this.itemDetailCounter = itemDetailCounter;
    this.ivAccessories = ivAccessories;
    this.ivCable = ivCable;
    this.ivMinuendoDetailFourth = ivMinuendoDetailFourth;
    this.ivMinuendoDetailGif = ivMinuendoDetailGif;
    this.ivMinuendoDetailThird = ivMinuendoDetailThird;
    this.ivRes = ivRes;
    this.ivSound = ivSound;
    this.ivStudio = ivStudio;
    this.layoutVideo = layoutVideo;
    // Stores the binding object that bind created for the included view, so callers reach the
    // included views through its fields.
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.llItemWaveDetailProductFeatures = llItemWaveDetailProductFeatures;
    this.nsvDetail = nsvDetail;
    this.rvMusicians = rvMusicians;
    this.rvReviews = rvReviews;
    this.toolbar = toolbar;
    this.tvAccessoriesDescription = tvAccessoriesDescription;
    this.tvAccessoriesTitle = tvAccessoriesTitle;
    this.tvAudioClearity = tvAudioClearity;
    this.tvAudioClearityDescription = tvAudioClearityDescription;
    this.tvBlockOutNoiseDescription = tvBlockOutNoiseDescription;
    this.tvBlockOutNoiseTitle = tvBlockOutNoiseTitle;
    this.tvCableDescription = tvCableDescription;
    this.tvCableTitle = tvCableTitle;
    this.tvRealReviewsLogo = tvRealReviewsLogo;
    this.tvRealReviewsTitle = tvRealReviewsTitle;
    this.tvResDescription = tvResDescription;
    this.tvResTitle = tvResTitle;
    this.tvStudioDescription = tvStudioDescription;
    this.tvStudioTitle = tvStudioTitle;
    this.tvTailorDescription = tvTailorDescription;
    this.tvTailorTitle = tvTailorTitle;
    this.tvVideoTimer = tvVideoTimer;
    this.tvWaveListeningDescription = tvWaveListeningDescription;
    this.tvWaveListeningTitle = tvWaveListeningTitle;
    this.video = video;
    this.videoTailor = videoTailor;
    this.viewShadow = viewShadow;
  }

  /**
   * Returns the root passed to bind, cast to ConstraintLayout; repeated calls return that same
   * instance.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no parent-built layout params
   * and the root stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentWaveInEarDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null whenever attachToParent is true, because addView is
   * called on it directly; a null parent with a true flag throws NullPointerException before any
   * binding happens.
   */
  @NonNull
  public static FragmentWaveInEarDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, while a non-null parent still lets it build
    // layout params for the root from the layout's attributes; the attach is then done by hand
    // below.
    View root = inflater.inflate(R.layout.fragment_wave_in_ear_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so if a view is missing and bind throws, the root has already
    // been added to parent and stays there.
    return bind(root);
  }

  /**
   * Throws NullPointerException when a required view is absent, and ClassCastException when a
   * found view is not its declared type or rootView is not a ConstraintLayout.
   */
  @NonNull
  public static FragmentWaveInEarDetailBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its ID can be reported.
    int id;
    // The checks run in a fixed order and stop at the first null, so only the first absent view is
    // reported even when several are missing; each lookup assigns id before searching, so id names
    // the lookup that failed.
    missingId: {
      id = R.id.avloadingIndicatorView;
      // The lookup's return type is taken from the declared type of the local it is assigned to,
      // so a view of the wrong class under this ID fails with ClassCastException rather than
      // returning null.
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      // Example: if avloadingIndicatorView is found but this lookup returns null, the break leaves
      // id set to R.id.btnCheckAllReviews, and the code after the block builds the message from
      // that ID.
      id = R.id.btnCheckAllReviews;
      MaterialButton btnCheckAllReviews = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAllReviews == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.item_detail_adjustable;
      TextView itemDetailAdjustable = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailAdjustable == null) {
        break missingId;
      }

      id = R.id.item_detail_counter;
      TextView itemDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemDetailCounter == null) {
        break missingId;
      }

      id = R.id.ivAccessories;
      AppCompatImageView ivAccessories = ViewBindings.findChildViewById(rootView, id);
      if (ivAccessories == null) {
        break missingId;
      }

      id = R.id.ivCable;
      AppCompatImageView ivCable = ViewBindings.findChildViewById(rootView, id);
      if (ivCable == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_fourth;
      AppCompatImageView ivMinuendoDetailFourth = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailFourth == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_Detail_gif;
      AppCompatImageView ivMinuendoDetailGif = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailGif == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_third;
      AppCompatImageView ivMinuendoDetailThird = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailThird == null) {
        break missingId;
      }

      id = R.id.ivRes;
      AppCompatImageView ivRes = ViewBindings.findChildViewById(rootView, id);
      if (ivRes == null) {
        break missingId;
      }

      id = R.id.iv_sound;
      // Looked up as a TextView, matching the field's declared type, whatever its name suggests.
      TextView ivSound = ViewBindings.findChildViewById(rootView, id);
      if (ivSound == null) {
        break missingId;
      }

      id = R.id.ivStudio;
      AppCompatImageView ivStudio = ViewBindings.findChildViewById(rootView, id);
      if (ivStudio == null) {
        break missingId;
      }

      id = R.id.layout_video;
      ConstraintLayout layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.llDetailsBottomShopCard;
      // Fetched as a plain View because only the included layout's binding class needs the
      // concrete type.
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // The nested bind runs at once, before any later lookups; if it throws, nsv_detail and every
      // lookup after it never run, and the failure comes from the nested class rather than from
      // this method's message.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.llItemWaveDetailProductFeatures;
      View llItemWaveDetailProductFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llItemWaveDetailProductFeatures == null) {
        break missingId;
      }
      // Same pattern for the second included layout; its binding class is in this package, and an
      // exception from its bind also ends this method early.
      ItemWaveDetailProductFeaturesBinding binding_llItemWaveDetailProductFeatures = ItemWaveDetailProductFeaturesBinding.bind(llItemWaveDetailProductFeatures);

      id = R.id.nsv_detail;
      NestedScrollView nsvDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvDetail == null) {
        break missingId;
      }

      id = R.id.rvMusicians;
      RecyclerView rvMusicians = ViewBindings.findChildViewById(rootView, id);
      if (rvMusicians == null) {
        break missingId;
      }

      id = R.id.rvReviews;
      RecyclerView rvReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvReviews == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAccessoriesDescription;
      TextView tvAccessoriesDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessoriesDescription == null) {
        break missingId;
      }

      id = R.id.tvAccessoriesTitle;
      TextView tvAccessoriesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessoriesTitle == null) {
        break missingId;
      }

      id = R.id.tvAudioClearity;
      TextView tvAudioClearity = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioClearity == null) {
        break missingId;
      }

      id = R.id.tvAudioClearityDescription;
      TextView tvAudioClearityDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvAudioClearityDescription == null) {
        break missingId;
      }

      id = R.id.tvBlockOutNoiseDescription;
      TextView tvBlockOutNoiseDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockOutNoiseDescription == null) {
        break missingId;
      }

      id = R.id.tvBlockOutNoiseTitle;
      TextView tvBlockOutNoiseTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockOutNoiseTitle == null) {
        break missingId;
      }

      id = R.id.tvCableDescription;
      TextView tvCableDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvCableDescription == null) {
        break missingId;
      }

      id = R.id.tvCableTitle;
      TextView tvCableTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCableTitle == null) {
        break missingId;
      }

      id = R.id.tvRealReviewsLogo;
      TextView tvRealReviewsLogo = ViewBindings.findChildViewById(rootView, id);
      if (tvRealReviewsLogo == null) {
        break missingId;
      }

      id = R.id.tvRealReviewsTitle;
      TextView tvRealReviewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRealReviewsTitle == null) {
        break missingId;
      }

      id = R.id.tvResDescription;
      TextView tvResDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvResDescription == null) {
        break missingId;
      }

      id = R.id.tvResTitle;
      TextView tvResTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvResTitle == null) {
        break missingId;
      }

      id = R.id.tvStudioDescription;
      TextView tvStudioDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvStudioDescription == null) {
        break missingId;
      }

      id = R.id.tvStudioTitle;
      TextView tvStudioTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvStudioTitle == null) {
        break missingId;
      }

      id = R.id.tvTailorDescription;
      TextView tvTailorDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTailorDescription == null) {
        break missingId;
      }

      id = R.id.tvTailorTitle;
      TextView tvTailorTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTailorTitle == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.tvWaveListeningDescription;
      TextView tvWaveListeningDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvWaveListeningDescription == null) {
        break missingId;
      }

      id = R.id.tvWaveListeningTitle;
      TextView tvWaveListeningTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWaveListeningTitle == null) {
        break missingId;
      }

      id = R.id.video;
      // Both PlayerView lookups need the layout to place a PlayerView or a subclass of it under
      // each ID.
      PlayerView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.videoTailor;
      PlayerView videoTailor = ViewBindings.findChildViewById(rootView, id);
      if (videoTailor == null) {
        break missingId;
      }

      // This is the last lookup; passing it means every constructor argument is non-null.
      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root cast happens only after all lookups pass, so absent views are reported by ID
      // first, and a root of the wrong class shows up only as a ClassCastException here.
      return new FragmentWaveInEarDetailBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          btnCheckAllReviews, imgBtnClose, itemDetailAdjustable, itemDetailCounter, ivAccessories,
          ivCable, ivMinuendoDetailFourth, ivMinuendoDetailGif, ivMinuendoDetailThird, ivRes,
          ivSound, ivStudio, layoutVideo, binding_llDetailsBottomShopCard,
          binding_llItemWaveDetailProductFeatures, nsvDetail, rvMusicians, rvReviews, toolbar,
          tvAccessoriesDescription, tvAccessoriesTitle, tvAudioClearity, tvAudioClearityDescription,
          tvBlockOutNoiseDescription, tvBlockOutNoiseTitle, tvCableDescription, tvCableTitle,
          tvRealReviewsLogo, tvRealReviewsTitle, tvResDescription, tvResTitle, tvStudioDescription,
          tvStudioTitle, tvTailorDescription, tvTailorTitle, tvVideoTimer,
          tvWaveListeningDescription, tvWaveListeningTitle, video, videoTailor, viewShadow);
    }
    // Reached only through a break. The local missingId is separate from the block label of the
    // same name because Java keeps labels and variables in different namespaces. getResourceName
    // returns the full package:type/entry name and throws Resources.NotFoundException if the ID
    // cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with btnCheckAllReviews absent, the message is the fixed prefix followed by a full
    // resource name ending in id/btnCheckAllReviews.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
