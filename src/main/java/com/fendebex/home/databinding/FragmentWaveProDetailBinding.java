/*
 * Maps the fragment_wave_pro_detail layout onto typed fields, so callers can reach its views
 * without repeating id lookups. A caller either inflates the layout through one of the two inflate
 * overloads or hands an already inflated root to bind. Both paths end in bind, which looks up
 * every required child by id in a fixed order, wraps two included sub-layouts in their own binding
 * objects, and only then calls the private constructor. If any required child is absent, bind
 * stops at the first one and throws a NullPointerException naming that id, so no binding is built
 * with a missing view. The object holds view references only and keeps no other state.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.home.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Keeps one public final reference per required child of the layout and a private reference to the
 * root, which getRoot exposes through the ViewBinding contract. The constructor is private and
 * only bind calls it, so a caller never gets an instance whose fields were not all looked up and
 * checked first. The references stay tied to the single view tree passed to bind, so a freshly
 * inflated tree needs its own binding.
 */
public final class FragmentWaveProDetailBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and read through getRoot. It is the same object that
   * was passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final MaterialButton btnGoToWebVersion;

  @NonNull
  public final ImageView icInternet;

  @NonNull
  public final AppCompatImageView imgBlackOut;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemDetailAdjustable;

  @NonNull
  public final TextView itemDetailCounter;

  @NonNull
  public final AppCompatImageView ivAccessories;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final AppCompatImageView ivAllDetails;

  @NonNull
  public final AppCompatImageView ivCable;

  @NonNull
  public final AppCompatImageView ivMicrophone;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailFourth;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailGif;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailThird;

  @NonNull
  public final AppCompatImageView ivRes;

  @NonNull
  public final TextView ivSound;

  @NonNull
  public final AppCompatImageView ivStudio;

  @NonNull
  public final ConstraintLayout layoutVideo;

  @NonNull
  public final ConstraintLayout layoutVideoFull;

  /**
   * Unlike the plain view fields, this field and the next hold binding objects for included
   * sub-layouts. Each is built in bind from the child found under the include's id, so the
   * sub-layout's own views are reached through this object rather than directly.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  @NonNull
  public final ItemWaveProDetailProductFeaturesBinding llItemWaveDetailProductFeatures;

  @NonNull
  public final ConstraintLayout mainProductBox;

  @NonNull
  public final NestedScrollView nsvDetail;

  /**
   * An androidx.appcompat Toolbar that is only located by id; nothing in this class installs it as
   * an action bar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccessoriesDescription;

  @NonNull
  public final TextView tvAccessoriesTitle;

  @NonNull
  public final AppCompatTextView tvActionTitle;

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
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHearAllDescription;

  @NonNull
  public final TextView tvLargeFeature1Title;

  @NonNull
  public final TextView tvMicroPhoneDesc;

  @NonNull
  public final TextView tvMoreInfo;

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
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final TextView tvTailorDescription;

  @NonNull
  public final TextView tvTailorTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final TextView tvWaveListeningDescription;

  @NonNull
  public final TextView tvWaveListeningTitle;

  /**
   * Held only as a plain View, so callers that need a subtype must cast it themselves; the same
   * applies to viewShadow.
   */
  @NonNull
  public final View vTemp;

  /**
   * The media3 PlayerView is only located here; this class creates and attaches no player, so the
   * caller must supply one before anything can play.
   */
  @NonNull
  public final PlayerView video;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  @NonNull
  public final View viewShadow;

  /**
   * Private so that bind is the sole way to build an instance. The argument order must match the
   * call in bind exactly: many neighbouring parameters share the same type, so a swap would still
   * compile but would wire the wrong view to a field.
   */
  private FragmentWaveProDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView,
      @NonNull MaterialButton btnGoToWebVersion, @NonNull ImageView icInternet,
      @NonNull AppCompatImageView imgBlackOut, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemDetailAdjustable, @NonNull TextView itemDetailCounter,
      @NonNull AppCompatImageView ivAccessories, @NonNull ImageView ivAction,
      @NonNull AppCompatImageView ivAllDetails, @NonNull AppCompatImageView ivCable,
      @NonNull AppCompatImageView ivMicrophone,
      @NonNull AppCompatImageView ivMinuendoDetailFourth,
      @NonNull AppCompatImageView ivMinuendoDetailGif,
      @NonNull AppCompatImageView ivMinuendoDetailThird, @NonNull AppCompatImageView ivRes,
      @NonNull TextView ivSound, @NonNull AppCompatImageView ivStudio,
      @NonNull ConstraintLayout layoutVideo, @NonNull ConstraintLayout layoutVideoFull,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull ItemWaveProDetailProductFeaturesBinding llItemWaveDetailProductFeatures,
      @NonNull ConstraintLayout mainProductBox, @NonNull NestedScrollView nsvDetail,
      @NonNull Toolbar toolbar, @NonNull TextView tvAccessoriesDescription,
      @NonNull TextView tvAccessoriesTitle, @NonNull AppCompatTextView tvActionTitle,
      @NonNull TextView tvAudioClearity, @NonNull TextView tvAudioClearityDescription,
      @NonNull TextView tvBlockOutNoiseDescription, @NonNull TextView tvBlockOutNoiseTitle,
      @NonNull TextView tvCableDescription, @NonNull TextView tvCableTitle,
      @NonNull TextView tvDescription, @NonNull TextView tvHearAllDescription,
      @NonNull TextView tvLargeFeature1Title, @NonNull TextView tvMicroPhoneDesc,
      @NonNull TextView tvMoreInfo, @NonNull TextView tvRealReviewsTitle,
      @NonNull TextView tvResDescription, @NonNull TextView tvResTitle,
      @NonNull TextView tvStudioDescription, @NonNull TextView tvStudioTitle,
      @NonNull AppCompatTextView tvSubTitle, @NonNull TextView tvTailorDescription,
      @NonNull TextView tvTailorTitle, @NonNull AppCompatTextView tvTitle,
      @NonNull TextView tvVideoTimer, @NonNull TextView tvWaveListeningDescription,
      @NonNull TextView tvWaveListeningTitle, @NonNull View vTemp, @NonNull PlayerView video,
      @NonNull AppCompatImageView videoPulseFullScreen, @NonNull View viewShadow) {
    // Plain reference assignments with no further checks, since bind has already validated every
    // argument.
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.btnGoToWebVersion = btnGoToWebVersion;
    this.icInternet = icInternet;
    this.imgBlackOut = imgBlackOut;
    this.imgBtnClose = imgBtnClose;
    this.itemDetailAdjustable = itemDetailAdjustable;
    this.itemDetailCounter = itemDetailCounter;
    this.ivAccessories = ivAccessories;
    this.ivAction = ivAction;
    this.ivAllDetails = ivAllDetails;
    this.ivCable = ivCable;
    this.ivMicrophone = ivMicrophone;
    this.ivMinuendoDetailFourth = ivMinuendoDetailFourth;
    this.ivMinuendoDetailGif = ivMinuendoDetailGif;
    this.ivMinuendoDetailThird = ivMinuendoDetailThird;
    this.ivRes = ivRes;
    this.ivSound = ivSound;
    this.ivStudio = ivStudio;
    this.layoutVideo = layoutVideo;
    this.layoutVideoFull = layoutVideoFull;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.llItemWaveDetailProductFeatures = llItemWaveDetailProductFeatures;
    this.mainProductBox = mainProductBox;
    this.nsvDetail = nsvDetail;
    this.toolbar = toolbar;
    this.tvAccessoriesDescription = tvAccessoriesDescription;
    this.tvAccessoriesTitle = tvAccessoriesTitle;
    this.tvActionTitle = tvActionTitle;
    this.tvAudioClearity = tvAudioClearity;
    this.tvAudioClearityDescription = tvAudioClearityDescription;
    this.tvBlockOutNoiseDescription = tvBlockOutNoiseDescription;
    this.tvBlockOutNoiseTitle = tvBlockOutNoiseTitle;
    this.tvCableDescription = tvCableDescription;
    this.tvCableTitle = tvCableTitle;
    this.tvDescription = tvDescription;
    this.tvHearAllDescription = tvHearAllDescription;
    this.tvLargeFeature1Title = tvLargeFeature1Title;
    this.tvMicroPhoneDesc = tvMicroPhoneDesc;
    this.tvMoreInfo = tvMoreInfo;
    this.tvRealReviewsTitle = tvRealReviewsTitle;
    this.tvResDescription = tvResDescription;
    this.tvResTitle = tvResTitle;
    this.tvStudioDescription = tvStudioDescription;
    this.tvStudioTitle = tvStudioTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTailorDescription = tvTailorDescription;
    this.tvTailorTitle = tvTailorTitle;
    this.tvTitle = tvTitle;
    this.tvVideoTimer = tvVideoTimer;
    this.tvWaveListeningDescription = tvWaveListeningDescription;
    this.tvWaveListeningTitle = tvWaveListeningTitle;
    this.vTemp = vTemp;
    this.video = video;
    this.videoPulseFullScreen = videoPulseFullScreen;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the stored root, which is the view to hand to whatever hosts this layout.
    return rootView;
  }

  @NonNull
  public static FragmentWaveProDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the layout's root is inflated with no parent to
    // generate its layout params from. Under LayoutInflater rules, the root's layout_ attributes
    // are then not applied until a container supplies params when the view is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaveProDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when the caller asks to attach, because with true
    // LayoutInflater would return the parent instead of the layout's own root, and bind needs the
    // latter. Passing parent still lets its type build matching layout params for the root.
    View root = inflater.inflate(R.layout.fragment_wave_pro_detail, parent, false);
    // Attaching is done by hand after inflation. A caller passing true with a null parent gets a
    // NullPointerException from the addView call, so parent is required whenever attachToParent is
    // true.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate overloads end here, so the lookups and missing-view checks in bind apply just
    // the same to freshly inflated layouts.
    return bind(root);
  }

  /**
   * Accepts an already inflated view tree whose top view is this layout's ConstraintLayout. Each
   * lookup goes through ViewBindings.findChildViewById, which searches the root's descendants for
   * the id and returns null when it is absent. The result is assigned straight to the declared
   * type, so a view with the right id but an incompatible class fails with a ClassCastException
   * rather than the missing-view report.
   */
  @NonNull
  public static FragmentWaveProDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id and report it below.
    int id;
    // The labelled block lets every check leave through a single break. id is reassigned before
    // each lookup, so when control jumps out it still holds the id of the view that was not found.
    // Normal completion never reaches the code after the block, because the block ends with a
    // return.
    missingId: {
      // Lookups run in a fixed order and stop at the first failure, so each call reports only one
      // missing id. For example, if both toolbar and video were absent, the exception would name
      // toolbar, since its check comes first, and video would not be looked up at all.
      id = R.id.avloadingIndicatorView;
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.btnGoToWebVersion;
      MaterialButton btnGoToWebVersion = ViewBindings.findChildViewById(rootView, id);
      if (btnGoToWebVersion == null) {
        break missingId;
      }

      id = R.id.ic_internet;
      ImageView icInternet = ViewBindings.findChildViewById(rootView, id);
      if (icInternet == null) {
        break missingId;
      }

      id = R.id.imgBlackOut;
      AppCompatImageView imgBlackOut = ViewBindings.findChildViewById(rootView, id);
      if (imgBlackOut == null) {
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

      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.ivAllDetails;
      AppCompatImageView ivAllDetails = ViewBindings.findChildViewById(rootView, id);
      if (ivAllDetails == null) {
        break missingId;
      }

      id = R.id.ivCable;
      AppCompatImageView ivCable = ViewBindings.findChildViewById(rootView, id);
      if (ivCable == null) {
        break missingId;
      }

      id = R.id.ivMicrophone;
      AppCompatImageView ivMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (ivMicrophone == null) {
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

      id = R.id.layout_video_full;
      ConstraintLayout layoutVideoFull = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoFull == null) {
        break missingId;
      }

      id = R.id.llDetailsBottomShopCard;
      // Typed as View rather than a concrete class, because it is only passed on to the nested
      // binding's bind, which works from this view as its root.
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // Built right after the null check. Nothing here catches exceptions, so any exception thrown
      // by the nested bind propagates unchanged out of this method, and the remaining lookups
      // below are skipped.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.llItemWaveDetailProductFeatures;
      View llItemWaveDetailProductFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llItemWaveDetailProductFeatures == null) {
        break missingId;
      }
      // Same pattern as the shop card: this field becomes a binding over the included features
      // layout, found under the llItemWaveDetailProductFeatures id in this tree.
      ItemWaveProDetailProductFeaturesBinding binding_llItemWaveDetailProductFeatures = ItemWaveProDetailProductFeaturesBinding.bind(llItemWaveDetailProductFeatures);

      id = R.id.mainProductBox;
      ConstraintLayout mainProductBox = ViewBindings.findChildViewById(rootView, id);
      if (mainProductBox == null) {
        break missingId;
      }

      id = R.id.nsv_detail;
      NestedScrollView nsvDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvDetail == null) {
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

      id = R.id.tvActionTitle;
      AppCompatTextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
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

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvHearAllDescription;
      TextView tvHearAllDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvHearAllDescription == null) {
        break missingId;
      }

      id = R.id.tvLargeFeature1Title;
      TextView tvLargeFeature1Title = ViewBindings.findChildViewById(rootView, id);
      if (tvLargeFeature1Title == null) {
        break missingId;
      }

      id = R.id.tvMicroPhoneDesc;
      TextView tvMicroPhoneDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMicroPhoneDesc == null) {
        break missingId;
      }

      id = R.id.tvMoreInfo;
      TextView tvMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreInfo == null) {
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

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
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

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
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

      id = R.id.vTemp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      id = R.id.video;
      PlayerView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.video_pulse_full_screen;
      AppCompatImageView videoPulseFullScreen = ViewBindings.findChildViewById(rootView, id);
      if (videoPulseFullScreen == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      // Last lookup; once it succeeds, every required view is known to be non-null.
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a check, so binding a tree whose top view is
      // some other class fails here with a ClassCastException, after all lookups have passed. The
      // arguments follow the constructor's parameter order one for one, with the two nested
      // bindings in place of their raw views.
      return new FragmentWaveProDetailBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          btnGoToWebVersion, icInternet, imgBlackOut, imgBtnClose, itemDetailAdjustable,
          itemDetailCounter, ivAccessories, ivAction, ivAllDetails, ivCable, ivMicrophone,
          ivMinuendoDetailFourth, ivMinuendoDetailGif, ivMinuendoDetailThird, ivRes, ivSound,
          ivStudio, layoutVideo, layoutVideoFull, binding_llDetailsBottomShopCard,
          binding_llItemWaveDetailProductFeatures, mainProductBox, nsvDetail, toolbar,
          tvAccessoriesDescription, tvAccessoriesTitle, tvActionTitle, tvAudioClearity,
          tvAudioClearityDescription, tvBlockOutNoiseDescription, tvBlockOutNoiseTitle,
          tvCableDescription, tvCableTitle, tvDescription, tvHearAllDescription, tvLargeFeature1Title,
          tvMicroPhoneDesc, tvMoreInfo, tvRealReviewsTitle, tvResDescription, tvResTitle,
          tvStudioDescription, tvStudioTitle, tvSubTitle, tvTailorDescription, tvTailorTitle,
          tvTitle, tvVideoTimer, tvWaveListeningDescription, tvWaveListeningTitle, vTemp, video,
          videoPulseFullScreen, viewShadow);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full
    // package:type/entry name, for example one ending in id/toolbar, so the message points at the
    // layout entry rather than a bare integer. An id unknown to these resources would make this
    // call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so callers of bind and of both inflate overloads never
    // receive a partial binding and need no null check on the result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
