/*
 * Builds the screen layout fragment_wave_in_ear_detail and holds typed references to its views, so
 * callers reach each view through a field instead of looking it up by id. Either inflate path
 * creates the view tree and passes its root to bind, which looks up every required id in a fixed
 * order. bind also wraps two included sub-layouts in their own binding classes. The private
 * constructor runs only after every lookup has succeeded, so each public field is non-null. The
 * first id that cannot be found ends bind with a NullPointerException naming that id.
 */
package com.fendebex.home.databinding;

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
import com.fendebex.home.R;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentWaveInEarDetailBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, returned by getRoot. bind casts the view it receives to
   * ConstraintLayout, so any root of another type fails there with a ClassCastException.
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
   * Typed as TextView despite the iv prefix, so only TextView methods apply to this field.
   */
  @NonNull
  public final TextView ivSound;

  @NonNull
  public final AppCompatImageView ivStudio;

  @NonNull
  public final ConstraintLayout layoutVideo;

  /**
   * A nested binding rather than a raw view: its own fields give access to the views inside that
   * included layout.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  /**
   * A nested binding built the same way as llDetailsBottomShopCard, from the view bind finds under
   * this id.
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
   * A media3 PlayerView; this class only holds the reference, and attaching a player to it is left
   * to the caller.
   */
  @NonNull
  public final PlayerView video;

  @NonNull
  public final PlayerView videoTailor;

  /**
   * Held as a plain View, so only base View methods such as visibility or background apply to it.
   */
  @NonNull
  public final View viewShadow;

  /**
   * Private so that bind is the only way to get an instance, and bind calls it only after all
   * lookups succeed.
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
      @NonNull TextView tvRealReviewsTitle, @NonNull TextView tvResDescription,
      @NonNull TextView tvResTitle, @NonNull TextView tvStudioDescription,
      @NonNull TextView tvStudioTitle, @NonNull TextView tvTailorDescription,
      @NonNull TextView tvTailorTitle, @NonNull TextView tvVideoTimer,
      @NonNull TextView tvWaveListeningDescription, @NonNull TextView tvWaveListeningTitle,
      @NonNull PlayerView video, @NonNull PlayerView videoTailor, @NonNull View viewShadow) {
    // Many parameters share the type TextView or AppCompatImageView, so a swapped argument in
    // bind's call would still compile but point a field at the wrong view; this parameter order
    // and bind's argument order must change together.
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attaching, so LayoutInflater has no parent to build LayoutParams
   * from for the root; the caller must set them or add the view to a parent later.
   */
  @NonNull
  public static FragmentWaveInEarDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaveInEarDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can turn the root's layout attributes into
    // LayoutParams for that parent, but attachToRoot stays false so the call returns the new root
    // rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_wave_in_ear_detail, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView here throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaveInEarDetailBinding bind(@NonNull View rootView) {
    // Always holds the id of the lookup in progress, so after a break it still names the view that
    // was not found.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below; reaching the return
    // inside means every required view was found.
    missingId: {
      id = R.id.avloadingIndicatorView;
      // findChildViewById searches the views under rootView for this id and returns null when none
      // matches, which the null check turns into a break.
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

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
      // Found as a plain View first, because the included layout is then wrapped by its own
      // binding class.
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // LayoutDetailsBottomShopCardBinding.bind runs the lookups of the included layout, so a view
      // missing inside it can end this bind with that class's error before the remaining ids here
      // are checked.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.llItemWaveDetailProductFeatures;
      View llItemWaveDetailProductFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llItemWaveDetailProductFeatures == null) {
        break missingId;
      }
      // Same pattern as the shop card: a view missing inside this included layout can fail here,
      // ahead of later lookups.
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
      PlayerView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.videoTailor;
      PlayerView videoTailor = ViewBindings.findChildViewById(rootView, id);
      if (videoTailor == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      // The last required lookup; since checks run in this order, a layout missing several views
      // reports only the first one in the sequence.
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order; the two included layouts pass
      // their binding objects, not the raw views found by id.
      return new FragmentWaveInEarDetailBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          btnCheckAllReviews, imgBtnClose, itemDetailAdjustable, itemDetailCounter, ivAccessories,
          ivCable, ivMinuendoDetailFourth, ivMinuendoDetailGif, ivMinuendoDetailThird, ivRes,
          ivSound, ivStudio, layoutVideo, binding_llDetailsBottomShopCard,
          binding_llItemWaveDetailProductFeatures, nsvDetail, rvMusicians, rvReviews, toolbar,
          tvAccessoriesDescription, tvAccessoriesTitle, tvAudioClearity, tvAudioClearityDescription,
          tvBlockOutNoiseDescription, tvBlockOutNoiseTitle, tvCableDescription, tvCableTitle,
          tvRealReviewsTitle, tvResDescription, tvResTitle, tvStudioDescription, tvStudioTitle,
          tvTailorDescription, tvTailorTitle, tvVideoTimer, tvWaveListeningDescription,
          tvWaveListeningTitle, video, videoTailor, viewShadow);
    }
    // Reached only through a break. Example: if btnCheckAllReviews is absent,
    // avloadingIndicatorView has already passed, id still holds R.id.btnCheckAllReviews, and
    // getResourceName turns it into its full resource name for the message. The local String
    // shares its name with the label, which Java allows because labels and variables live in
    // separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException, so callers of bind or inflate are not forced to
    // handle a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
