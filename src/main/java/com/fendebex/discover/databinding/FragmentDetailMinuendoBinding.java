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

import com.fendebex.discover.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Holds typed references to the views of fragment_detail_minuendo. The constructor is private and
 * only bind calls it, so an instance exists only after every lookup has succeeded. Every field is
 * therefore non-null.
 */
public final class FragmentDetailMinuendoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemMinuendoDetailAdjustable;

  @NonNull
  public final TextView itemMinuendoDetailCounter;

  @NonNull
  public final TextView itemMinuendoDetailEnvironment;

  @NonNull
  public final AppCompatImageView ivMinuendoDetail;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailFifth;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailFourth;

  @NonNull
  public final ImageView ivMinuendoDetailGif;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailSecond;

  @NonNull
  public final AppCompatImageView ivMinuendoDetailThird;

  @NonNull
  public final TextView ivMinuendoSound;

  @NonNull
  public final ConstraintLayout layoutVideo;

  /**
   * A nested binding for an included layout, not a view itself. The views inside the include are
   * reached through it.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  /**
   * Also a nested binding for an included layout. Changing the include's contents changes this
   * binding's fields, not this class.
   */
  @NonNull
  public final ItemMinuendoDetailProductFeaturesBinding llItemMinuendoDetailProductFeatures;

  @NonNull
  public final NestedScrollView nsvMinuendoDetail;

  @NonNull
  public final RecyclerView rvGalleryLarge;

  @NonNull
  public final RecyclerView rvGalleryMedium;

  @NonNull
  public final RecyclerView rvGalleryReviews;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvMinuendoDetailAllReviews;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeader;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderEartips;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderInBox;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderMagenetic;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderMusicians;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderPatented;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderStepless;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescHeaderUnmatched;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescValue;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescValueEartips;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescValueMagenetic;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescValuePatented;

  @NonNull
  public final TextView tvMinuendoDetailTitleDescValueStepless;

  @NonNull
  public final TextView tvVideoTimer;

  @NonNull
  public final PlayerView videoMinuendo;

  @NonNull
  public final View viewShadow;

  /**
   * Stores each argument as given. No lookup or check happens here, because bind has already done
   * them.
   */
  private FragmentDetailMinuendoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemMinuendoDetailAdjustable, @NonNull TextView itemMinuendoDetailCounter,
      @NonNull TextView itemMinuendoDetailEnvironment, @NonNull AppCompatImageView ivMinuendoDetail,
      @NonNull AppCompatImageView ivMinuendoDetailFifth,
      @NonNull AppCompatImageView ivMinuendoDetailFourth, @NonNull ImageView ivMinuendoDetailGif,
      @NonNull AppCompatImageView ivMinuendoDetailSecond,
      @NonNull AppCompatImageView ivMinuendoDetailThird, @NonNull TextView ivMinuendoSound,
      @NonNull ConstraintLayout layoutVideo,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull ItemMinuendoDetailProductFeaturesBinding llItemMinuendoDetailProductFeatures,
      @NonNull NestedScrollView nsvMinuendoDetail, @NonNull RecyclerView rvGalleryLarge,
      @NonNull RecyclerView rvGalleryMedium, @NonNull RecyclerView rvGalleryReviews,
      @NonNull Toolbar toolbar, @NonNull TextView tvMinuendoDetailAllReviews,
      @NonNull TextView tvMinuendoDetailTitleDescHeader,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderEartips,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderInBox,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderMagenetic,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderMusicians,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderPatented,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderStepless,
      @NonNull TextView tvMinuendoDetailTitleDescHeaderUnmatched,
      @NonNull TextView tvMinuendoDetailTitleDescValue,
      @NonNull TextView tvMinuendoDetailTitleDescValueEartips,
      @NonNull TextView tvMinuendoDetailTitleDescValueMagenetic,
      @NonNull TextView tvMinuendoDetailTitleDescValuePatented,
      @NonNull TextView tvMinuendoDetailTitleDescValueStepless, @NonNull TextView tvVideoTimer,
      @NonNull PlayerView videoMinuendo, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.imgBtnClose = imgBtnClose;
    this.itemMinuendoDetailAdjustable = itemMinuendoDetailAdjustable;
    this.itemMinuendoDetailCounter = itemMinuendoDetailCounter;
    this.itemMinuendoDetailEnvironment = itemMinuendoDetailEnvironment;
    this.ivMinuendoDetail = ivMinuendoDetail;
    this.ivMinuendoDetailFifth = ivMinuendoDetailFifth;
    this.ivMinuendoDetailFourth = ivMinuendoDetailFourth;
    this.ivMinuendoDetailGif = ivMinuendoDetailGif;
    this.ivMinuendoDetailSecond = ivMinuendoDetailSecond;
    this.ivMinuendoDetailThird = ivMinuendoDetailThird;
    this.ivMinuendoSound = ivMinuendoSound;
    this.layoutVideo = layoutVideo;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.llItemMinuendoDetailProductFeatures = llItemMinuendoDetailProductFeatures;
    this.nsvMinuendoDetail = nsvMinuendoDetail;
    this.rvGalleryLarge = rvGalleryLarge;
    this.rvGalleryMedium = rvGalleryMedium;
    this.rvGalleryReviews = rvGalleryReviews;
    this.toolbar = toolbar;
    this.tvMinuendoDetailAllReviews = tvMinuendoDetailAllReviews;
    this.tvMinuendoDetailTitleDescHeader = tvMinuendoDetailTitleDescHeader;
    this.tvMinuendoDetailTitleDescHeaderEartips = tvMinuendoDetailTitleDescHeaderEartips;
    this.tvMinuendoDetailTitleDescHeaderInBox = tvMinuendoDetailTitleDescHeaderInBox;
    this.tvMinuendoDetailTitleDescHeaderMagenetic = tvMinuendoDetailTitleDescHeaderMagenetic;
    this.tvMinuendoDetailTitleDescHeaderMusicians = tvMinuendoDetailTitleDescHeaderMusicians;
    this.tvMinuendoDetailTitleDescHeaderPatented = tvMinuendoDetailTitleDescHeaderPatented;
    this.tvMinuendoDetailTitleDescHeaderStepless = tvMinuendoDetailTitleDescHeaderStepless;
    this.tvMinuendoDetailTitleDescHeaderUnmatched = tvMinuendoDetailTitleDescHeaderUnmatched;
    this.tvMinuendoDetailTitleDescValue = tvMinuendoDetailTitleDescValue;
    this.tvMinuendoDetailTitleDescValueEartips = tvMinuendoDetailTitleDescValueEartips;
    this.tvMinuendoDetailTitleDescValueMagenetic = tvMinuendoDetailTitleDescValueMagenetic;
    this.tvMinuendoDetailTitleDescValuePatented = tvMinuendoDetailTitleDescValuePatented;
    this.tvMinuendoDetailTitleDescValueStepless = tvMinuendoDetailTitleDescValueStepless;
    this.tvVideoTimer = tvVideoTimer;
    this.videoMinuendo = videoMinuendo;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind.
    return rootView;
  }

  @NonNull
  public static FragmentDetailMinuendoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no LayoutParams are built from the root's layout_ attributes. Whoever later
    // adds the root to a container supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailMinuendoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root rather than
    // parent, and bind needs that root. Parent is still used to build layout params for the root.
    View root = inflater.inflate(R.layout.fragment_detail_minuendo, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of an inflated fragment_detail_minuendo hierarchy. Every id below is
   * searched among its descendants, and all of them are required.
   */
  @NonNull
  public static FragmentDetailMinuendoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any failed lookup jumps past the return to the throw at the end, with id still holding the
    // id that failed. Only the first missing view in this lookup order is reported, even if
    // several are missing.
    missingId: {
      id = R.id.avloadingIndicatorView;
      // Each typed lookup casts the found view to its declared type. A view that has this id but a
      // different class throws ClassCastException instead of the missing-view exception.
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.item_minuendo_detail_adjustable;
      TextView itemMinuendoDetailAdjustable = ViewBindings.findChildViewById(rootView, id);
      if (itemMinuendoDetailAdjustable == null) {
        break missingId;
      }

      id = R.id.item_minuendo_detail_counter;
      TextView itemMinuendoDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemMinuendoDetailCounter == null) {
        break missingId;
      }

      id = R.id.item_minuendo_detail_environment;
      TextView itemMinuendoDetailEnvironment = ViewBindings.findChildViewById(rootView, id);
      if (itemMinuendoDetailEnvironment == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail;
      AppCompatImageView ivMinuendoDetail = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetail == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_fifth;
      AppCompatImageView ivMinuendoDetailFifth = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailFifth == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_fourth;
      AppCompatImageView ivMinuendoDetailFourth = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailFourth == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_Detail_gif;
      ImageView ivMinuendoDetailGif = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailGif == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_second;
      AppCompatImageView ivMinuendoDetailSecond = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailSecond == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_detail_third;
      AppCompatImageView ivMinuendoDetailThird = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoDetailThird == null) {
        break missingId;
      }

      id = R.id.iv_minuendo_sound;
      // This id is bound as a TextView, so the layout must declare a TextView or a subclass under
      // it, whatever the field name suggests.
      TextView ivMinuendoSound = ViewBindings.findChildViewById(rootView, id);
      if (ivMinuendoSound == null) {
        break missingId;
      }

      id = R.id.layout_video;
      ConstraintLayout layoutVideo = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideo == null) {
        break missingId;
      }

      id = R.id.llDetailsBottomShopCard;
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // The included layout is found as a plain View and then wrapped by its own binding. That
      // nested bind can throw by itself if a view inside the include is missing.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.llItemMinuendoDetailProductFeatures;
      View llItemMinuendoDetailProductFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llItemMinuendoDetailProductFeatures == null) {
        break missingId;
      }
      // As with the shop card above, a missing view inside this include fails in the nested bind,
      // not in this method.
      ItemMinuendoDetailProductFeaturesBinding binding_llItemMinuendoDetailProductFeatures = ItemMinuendoDetailProductFeaturesBinding.bind(llItemMinuendoDetailProductFeatures);

      id = R.id.nsv_minuendo_detail;
      NestedScrollView nsvMinuendoDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvMinuendoDetail == null) {
        break missingId;
      }

      id = R.id.rv_gallery_large;
      RecyclerView rvGalleryLarge = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryLarge == null) {
        break missingId;
      }

      id = R.id.rv_gallery_medium;
      RecyclerView rvGalleryMedium = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryMedium == null) {
        break missingId;
      }

      id = R.id.rv_gallery_reviews;
      RecyclerView rvGalleryReviews = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryReviews == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_all_reviews;
      TextView tvMinuendoDetailAllReviews = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailAllReviews == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header;
      TextView tvMinuendoDetailTitleDescHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeader == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_eartips;
      TextView tvMinuendoDetailTitleDescHeaderEartips = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderEartips == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_in_box;
      TextView tvMinuendoDetailTitleDescHeaderInBox = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderInBox == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_magenetic;
      TextView tvMinuendoDetailTitleDescHeaderMagenetic = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderMagenetic == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_musicians;
      TextView tvMinuendoDetailTitleDescHeaderMusicians = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderMusicians == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_patented;
      TextView tvMinuendoDetailTitleDescHeaderPatented = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderPatented == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_stepless;
      TextView tvMinuendoDetailTitleDescHeaderStepless = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderStepless == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_header_unmatched;
      TextView tvMinuendoDetailTitleDescHeaderUnmatched = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescHeaderUnmatched == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_value;
      TextView tvMinuendoDetailTitleDescValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescValue == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_value_eartips;
      TextView tvMinuendoDetailTitleDescValueEartips = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescValueEartips == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_value_magenetic;
      TextView tvMinuendoDetailTitleDescValueMagenetic = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescValueMagenetic == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_value_patented;
      TextView tvMinuendoDetailTitleDescValuePatented = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescValuePatented == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_detail_title_desc_value_stepless;
      TextView tvMinuendoDetailTitleDescValueStepless = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoDetailTitleDescValueStepless == null) {
        break missingId;
      }

      id = R.id.tv_video_timer;
      TextView tvVideoTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoTimer == null) {
        break missingId;
      }

      id = R.id.video_minuendo;
      PlayerView videoMinuendo = ViewBindings.findChildViewById(rootView, id);
      if (videoMinuendo == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      // Typed as plain View, so any view class under this id is accepted and no cast can fail.
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root class throws
      // ClassCastException here, and only after all the child lookups have already passed.
      return new FragmentDetailMinuendoBinding((ConstraintLayout) rootView, avloadingIndicatorView,
          imgBtnClose, itemMinuendoDetailAdjustable, itemMinuendoDetailCounter,
          itemMinuendoDetailEnvironment, ivMinuendoDetail, ivMinuendoDetailFifth,
          ivMinuendoDetailFourth, ivMinuendoDetailGif, ivMinuendoDetailSecond,
          ivMinuendoDetailThird, ivMinuendoSound, layoutVideo, binding_llDetailsBottomShopCard,
          binding_llItemMinuendoDetailProductFeatures, nsvMinuendoDetail, rvGalleryLarge,
          rvGalleryMedium, rvGalleryReviews, toolbar, tvMinuendoDetailAllReviews,
          tvMinuendoDetailTitleDescHeader, tvMinuendoDetailTitleDescHeaderEartips,
          tvMinuendoDetailTitleDescHeaderInBox, tvMinuendoDetailTitleDescHeaderMagenetic,
          tvMinuendoDetailTitleDescHeaderMusicians, tvMinuendoDetailTitleDescHeaderPatented,
          tvMinuendoDetailTitleDescHeaderStepless, tvMinuendoDetailTitleDescHeaderUnmatched,
          tvMinuendoDetailTitleDescValue, tvMinuendoDetailTitleDescValueEartips,
          tvMinuendoDetailTitleDescValueMagenetic, tvMinuendoDetailTitleDescValuePatented,
          tvMinuendoDetailTitleDescValueStepless, tvVideoTimer, videoMinuendo, viewShadow);
    }
    // getResourceName gives the full package:type/entry form, so the message names the exact
    // missing id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception, so a mismatch between layout and binding shows up at bind
    // time rather than later when a field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
