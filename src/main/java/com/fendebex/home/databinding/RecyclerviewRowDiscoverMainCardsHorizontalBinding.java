/*
 * Follows the same pattern for a simpler card row. inflate creates the horizontal card layout, and
 * bind finds the cover image, two text views, a divider and the card view by id. The private
 * constructor then stores these five views together with the LinearLayout root. Any missing view
 * makes bind throw instead of returning a binding.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendebex.home.R;

public final class RecyclerviewRowDiscoverMainCardsHorizontalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each child field is set once by the constructor and is non-null, because bind checks every
   * lookup before constructing.
   */
  @NonNull
  public final ImageView imgDiscoverMainCardCover;

  @NonNull
  public final TextView txtDiscoverMainCardDesc;

  @NonNull
  public final TextView txtDiscoverMainCardTitle;

  @NonNull
  public final View viewDiscoverMainCardDivider;

  @NonNull
  public final MaterialCardView viewDiscoverMainMaterialCard;

  private RecyclerviewRowDiscoverMainCardsHorizontalBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgDiscoverMainCardCover, @NonNull TextView txtDiscoverMainCardDesc,
      @NonNull TextView txtDiscoverMainCardTitle, @NonNull View viewDiscoverMainCardDivider,
      @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
    this.rootView = rootView;
    this.imgDiscoverMainCardCover = imgDiscoverMainCardCover;
    this.txtDiscoverMainCardDesc = txtDiscoverMainCardDesc;
    this.txtDiscoverMainCardTitle = txtDiscoverMainCardTitle;
    this.viewDiscoverMainCardDivider = viewDiscoverMainCardDivider;
    this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, nothing is attached and the root's layout_ attributes get no container
    // to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and attaching
    // happens below. A non-null parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerviewRowDiscoverMainCardsHorizontalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id is updated before every lookup. After a break it names the first view that was not found,
    // in the order listed here.
    missingId: {
      id = R.id.img_discover_main_card_cover;
      ImageView imgDiscoverMainCardCover = ViewBindings.findChildViewById(rootView, id);
      if (imgDiscoverMainCardCover == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_desc;
      TextView txtDiscoverMainCardDesc = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardDesc == null) {
        break missingId;
      }

      id = R.id.txt_discover_main_card_title;
      TextView txtDiscoverMainCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtDiscoverMainCardTitle == null) {
        break missingId;
      }

      id = R.id.view_discover_main_card_divider;
      View viewDiscoverMainCardDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainCardDivider == null) {
        break missingId;
      }

      id = R.id.view_discover_main_material_card;
      MaterialCardView viewDiscoverMainMaterialCard = ViewBindings.findChildViewById(rootView, id);
      if (viewDiscoverMainMaterialCard == null) {
        break missingId;
      }

      // The LinearLayout cast comes only after all five lookups have passed.
      return new RecyclerviewRowDiscoverMainCardsHorizontalBinding((LinearLayout) rootView,
          imgDiscoverMainCardCover, txtDiscoverMainCardDesc, txtDiscoverMainCardTitle,
          viewDiscoverMainCardDivider, viewDiscoverMainMaterialCard);
    }
    // Converts the id to a package:type/entry name for the message, for example one ending in
    // id/txt_discover_main_card_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
