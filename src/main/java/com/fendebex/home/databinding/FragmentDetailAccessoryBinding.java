/*
 * Holds typed references to the views of the fragment_detail_accessory layout. inflate creates the
 * layout, optionally adds it to a parent, and hands it to bind. bind looks up each required view
 * by id, wraps the bottom shop card in its own binding and passes everything to the private
 * constructor. The first view it can't find stops bind with a NullPointerException naming that id,
 * so no binding is ever built with a null field.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

/**
 * Binding for fragment_detail_accessory: the strap and accessory galleries, their shop links and
 * the bottom shop card. bind throws if any view is missing.
 */
public final class FragmentDetailAccessoryBinding implements ViewBinding {
  /**
   * The layout root; bind casts the passed view to ConstraintLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBtnClose;

  @NonNull
  public final TextView itemAccessoryDetailCounter;

  /**
   * A nested binding rather than a View, built by LayoutDetailsBottomShopCardBinding.bind on the
   * view found under llDetailsBottomShopCard.
   */
  @NonNull
  public final LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard;

  /**
   * This class sets no adapter or layout manager on any of the six RecyclerViews.
   */
  @NonNull
  public final RecyclerView rvGalleryLeatherStrap;

  @NonNull
  public final RecyclerView rvGalleryNylonStrap;

  @NonNull
  public final RecyclerView rvGalleryPulseStrap;

  @NonNull
  public final RecyclerView rvGallerySiliconeStrap;

  @NonNull
  public final RecyclerView rvGalleryTunerMounts;

  @NonNull
  public final RecyclerView rvMagneticTuningClip;

  @NonNull
  public final TextView tv3PackDescription;

  @NonNull
  public final TextView tv3PackTitle;

  @NonNull
  public final TextView tvAccessoryChargingCableShop;

  @NonNull
  public final TextView tvAccessoryProtectorShop;

  @NonNull
  public final TextView tvAccessoryTunnerImageShop;

  @NonNull
  public final TextView tvMagneticClip;

  @NonNull
  public final TextView tvMagneticClipDescription;

  /**
   * Private, so instances come only from bind, after every argument has been found non-null.
   */
  private FragmentDetailAccessoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBtnClose, @NonNull TextView itemAccessoryDetailCounter,
      @NonNull LayoutDetailsBottomShopCardBinding llDetailsBottomShopCard,
      @NonNull RecyclerView rvGalleryLeatherStrap, @NonNull RecyclerView rvGalleryNylonStrap,
      @NonNull RecyclerView rvGalleryPulseStrap, @NonNull RecyclerView rvGallerySiliconeStrap,
      @NonNull RecyclerView rvGalleryTunerMounts, @NonNull RecyclerView rvMagneticTuningClip,
      @NonNull TextView tv3PackDescription, @NonNull TextView tv3PackTitle,
      @NonNull TextView tvAccessoryChargingCableShop, @NonNull TextView tvAccessoryProtectorShop,
      @NonNull TextView tvAccessoryTunnerImageShop, @NonNull TextView tvMagneticClip,
      @NonNull TextView tvMagneticClipDescription) {
    // All fields are final, so the view references stay fixed for the life of the binding.
    this.rootView = rootView;
    this.imgBtnClose = imgBtnClose;
    this.itemAccessoryDetailCounter = itemAccessoryDetailCounter;
    this.llDetailsBottomShopCard = llDetailsBottomShopCard;
    this.rvGalleryLeatherStrap = rvGalleryLeatherStrap;
    this.rvGalleryNylonStrap = rvGalleryNylonStrap;
    this.rvGalleryPulseStrap = rvGalleryPulseStrap;
    this.rvGallerySiliconeStrap = rvGallerySiliconeStrap;
    this.rvGalleryTunerMounts = rvGalleryTunerMounts;
    this.rvMagneticTuningClip = rvMagneticTuningClip;
    this.tv3PackDescription = tv3PackDescription;
    this.tv3PackTitle = tv3PackTitle;
    this.tvAccessoryChargingCableShop = tvAccessoryChargingCableShop;
    this.tvAccessoryProtectorShop = tvAccessoryProtectorShop;
    this.tvAccessoryTunnerImageShop = tvAccessoryTunnerImageShop;
    this.tvMagneticClip = tvMagneticClip;
    this.tvMagneticClipDescription = tvMagneticClipDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received.
    return rootView;
  }

  @NonNull
  public static FragmentDetailAccessoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent with attachToParent false, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetailAccessoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false so that inflate returns the layout root itself
    // rather than the parent; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_detail_accessory, parent, false);
    // attachToParent true with a null parent fails with NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so the lookups are the same either way.
    return bind(root);
  }

  @NonNull
  public static FragmentDetailAccessoryBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // A labeled block: any break jumps past the return to the error path, with id still holding
    // the lookup that failed.
    missingId: {
      // Lookups run in this fixed order, so when several views are missing only the first one is
      // reported.
      id = R.id.img_btn_close;
      // findChildViewById searches the children of rootView and their descendants, so a view need
      // not be a direct child.
      ImageView imgBtnClose = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnClose == null) {
        break missingId;
      }

      id = R.id.item_accessory_detail_counter;
      TextView itemAccessoryDetailCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemAccessoryDetailCounter == null) {
        break missingId;
      }

      id = R.id.llDetailsBottomShopCard;
      // Found as a plain View, because only its nested binding is stored.
      View llDetailsBottomShopCard = ViewBindings.findChildViewById(rootView, id);
      if (llDetailsBottomShopCard == null) {
        break missingId;
      }
      // Runs before the later lookups; if the card's own bind throws, the remaining ids are never
      // checked.
      LayoutDetailsBottomShopCardBinding binding_llDetailsBottomShopCard = LayoutDetailsBottomShopCardBinding.bind(llDetailsBottomShopCard);

      id = R.id.rv_gallery_leather_strap;
      RecyclerView rvGalleryLeatherStrap = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryLeatherStrap == null) {
        break missingId;
      }

      id = R.id.rv_gallery_nylon_strap;
      RecyclerView rvGalleryNylonStrap = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryNylonStrap == null) {
        break missingId;
      }

      id = R.id.rv_gallery_pulse_strap;
      RecyclerView rvGalleryPulseStrap = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryPulseStrap == null) {
        break missingId;
      }

      id = R.id.rv_gallery_silicone_strap;
      RecyclerView rvGallerySiliconeStrap = ViewBindings.findChildViewById(rootView, id);
      if (rvGallerySiliconeStrap == null) {
        break missingId;
      }

      id = R.id.rv_gallery_tuner_mounts;
      RecyclerView rvGalleryTunerMounts = ViewBindings.findChildViewById(rootView, id);
      if (rvGalleryTunerMounts == null) {
        break missingId;
      }

      id = R.id.rv_magnetic_tuning_clip;
      RecyclerView rvMagneticTuningClip = ViewBindings.findChildViewById(rootView, id);
      if (rvMagneticTuningClip == null) {
        break missingId;
      }

      id = R.id.tv_3_pack_description;
      TextView tv3PackDescription = ViewBindings.findChildViewById(rootView, id);
      if (tv3PackDescription == null) {
        break missingId;
      }

      id = R.id.tv_3_pack_title;
      TextView tv3PackTitle = ViewBindings.findChildViewById(rootView, id);
      if (tv3PackTitle == null) {
        break missingId;
      }

      id = R.id.tv_accessory_charging_cable_shop;
      TextView tvAccessoryChargingCableShop = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessoryChargingCableShop == null) {
        break missingId;
      }

      id = R.id.tv_accessory_protector_shop;
      TextView tvAccessoryProtectorShop = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessoryProtectorShop == null) {
        break missingId;
      }

      id = R.id.tv_accessory_tunner_image_shop;
      TextView tvAccessoryTunnerImageShop = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessoryTunnerImageShop == null) {
        break missingId;
      }

      id = R.id.tv_magnetic_clip;
      TextView tvMagneticClip = ViewBindings.findChildViewById(rootView, id);
      if (tvMagneticClip == null) {
        break missingId;
      }

      id = R.id.tv_magnetic_clip_description;
      TextView tvMagneticClipDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMagneticClipDescription == null) {
        break missingId;
      }

      // Reached only when every lookup found its view; the root cast assumes the layout's top view
      // is a ConstraintLayout.
      return new FragmentDetailAccessoryBinding((ConstraintLayout) rootView, imgBtnClose,
          itemAccessoryDetailCounter, binding_llDetailsBottomShopCard, rvGalleryLeatherStrap,
          rvGalleryNylonStrap, rvGalleryPulseStrap, rvGallerySiliconeStrap, rvGalleryTunerMounts,
          rvMagneticTuningClip, tv3PackDescription, tv3PackTitle, tvAccessoryChargingCableShop,
          tvAccessoryProtectorShop, tvAccessoryTunnerImageShop, tvMagneticClip,
          tvMagneticClipDescription);
    }
    // getResourceName gives the package-qualified name of the failed id; for img_btn_close it ends
    // in id/img_btn_close.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need not catch it; it shows up when the layout and this
    // binding disagree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
