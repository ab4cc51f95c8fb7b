/*
 * Gives typed access to the views of the fragment_magnetic_tunner_detail layout, so callers need
 * no lookups of their own. Callers start from one of the inflate overloads or from bind with a
 * tree that is already inflated; inflate always ends in bind. bind looks up each required child id
 * in a fixed order, wraps the included bottom shop card in its own binding, and hands the results
 * to the private constructor. Every field is final, so the object stays tied to the tree it was
 * bound to, and getRoot returns that tree's top ConstraintLayout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;
import com.fendebex.home.databinding.LayoutDetailsBottomShopCardBinding;
import com.wang.avi.AVLoadingIndicatorView;

public final class FragmentMagneticTunnerDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView avloadingIndicatorView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemAccessoryDetailCounter;

  @NonNull
  public final ConstraintLayout layoutVideoFull;

  /**
   * This holds the binding of an included layout, not a plain view, so that layout's own children
   * are reached through this object.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  @NonNull
  public final NestedScrollView nsvPulseDetail;

  @NonNull
  public final RecyclerView rvGalleryTunerClip;

  @NonNull
  public final RecyclerView rvGalleryTunerMounts;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final AppCompatImageView videoPulseFullScreen;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so instances come only from bind, after it has found every argument.
   */
  private FragmentMagneticTunnerDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AVLoadingIndicatorView avloadingIndicatorView, @NonNull ImageView imgBtnClose,
      @NonNull TextView itemAccessoryDetailCounter, @NonNull ConstraintLayout layoutVideoFull,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull NestedScrollView nsvPulseDetail, @NonNull RecyclerView rvGalleryTunerClip,
      @NonNull RecyclerView rvGalleryTunerMounts, @NonNull Toolbar toolbar,
      @NonNull AppCompatImageView videoPulseFullScreen, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.avloadingIndicatorView = avloadingIndicatorView;
    this.imgBtnClose = imgBtnClose;
    this.itemAccessoryDetailCounter = itemAccessoryDetailCounter;
    this.layoutVideoFull = layoutVideoFull;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.nsvPulseDetail = nsvPulseDetail;
    this.rvGalleryTunerClip = rvGalleryTunerClip;
    this.rvGalleryTunerMounts = rvGalleryTunerMounts;
    this.toolbar = toolbar;
    this.videoPulseFullScreen = videoPulseFullScreen;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout attributes have no container to resolve against; prefer the
   * three-argument overload when the container is known.
   */
  @NonNull
  public static FragmentMagneticTunnerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMagneticTunnerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root's layout params fit that container, but attach stays false so
    // that bind receives the layout's own root and not parent.
    View root = inflater.inflate(R.layout.fragment_magnetic_tunner_detail, parent, false);
    // parent must be non-null whenever attachToParent is true, because it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMagneticTunnerDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break leaves id naming the first view not
    // found. With both img_btn_close and toolbar absent, the message names img_btn_close because
    // that check runs first.
    missingId: {
      id = R.id.avloadingIndicatorView;
      // findChildViewById searches below rootView, not rootView itself, and gives null rather than
      // throwing when nothing matches. The typed assignment still throws ClassCastException if the
      // view found has another class.
      AVLoadingIndicatorView avloadingIndicatorView = ViewBindings.findChildViewById(rootView, id);
      if (avloadingIndicatorView == null) {
        break missingId;
      }

      id = R.id.img_btn_close;
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.item_accessory_detail_counter;
      TextView itemAccessoryDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemAccessoryDetailCounter == null) {
        break missingId;
      }

      id = R.id.layout_video_full;
      ConstraintLayout layoutVideoFull = ViewBindings.findChildViewById(rootView, id);
      if (layoutVideoFull == null) {
        break missingId;
      }

      id = R.id.llDetailsBottomShopCard;
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // Only the binding built from the included root is kept, not the raw view.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.nsv_pulse_detail;
      NestedScrollView nsvPulseDetail = ViewBindings.findChildViewById(rootView, id);
      if (nsvPulseDetail == null) {
        break missingId;
      }

      id = R.id.rv_gallery_tuner_clip;
      RecyclerView rvGalleryTunerClip = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryTunerClip == null) {
        break missingId;
      }

      id = R.id.rv_gallery_tuner_mounts;
      RecyclerView rvGalleryTunerMounts = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryTunerMounts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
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

      // Reached only when every lookup above succeeded; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new FragmentMagneticTunnerDetailBinding((ConstraintLayout) rootView,
          avloadingIndicatorView, imgBtnClose, itemAccessoryDetailCounter, layoutVideoFull,
          binding_llDetailsBottomShopCard, nsvPulseDetail, rvGalleryTunerClip, rvGalleryTunerMounts,
          toolbar, videoPulseFullScreen, viewShadow);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
