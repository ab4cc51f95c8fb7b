/*
 * Binds the vertical variant of a discover card row, which holds a cover image, a title, a
 * description, a divider and the enclosing card, to typed fields. inflate builds the row from its
 * own layout resource and hands the root to bind. bind checks the five children in turn and either
 * returns a filled binding or throws for the first one missing.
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

public final class RecyclerviewRowDiscoverMainCardsVerticalBinding implements ViewBinding {
    @NonNull
    public final ImageView imgDiscoverMainCardCover;
    /**
     * Exposed only through getRoot, as a LinearLayout because bind casts the root to that class.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView txtDiscoverMainCardDesc;
    @NonNull
    public final TextView txtDiscoverMainCardTitle;
    @NonNull
    public final View viewDiscoverMainCardDivider;
    @NonNull
    public final MaterialCardView viewDiscoverMainMaterialCard;

    /**
     * Private, so bind is the only way to obtain an instance, and every field is non-null by then.
     */
    private RecyclerviewRowDiscoverMainCardsVerticalBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgDiscoverMainCardCover, @NonNull TextView txtDiscoverMainCardDesc, @NonNull TextView txtDiscoverMainCardTitle, @NonNull View viewDiscoverMainCardDivider, @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
        this.rootView = rootView;
        this.imgDiscoverMainCardCover = imgDiscoverMainCardCover;
        this.txtDiscoverMainCardDesc = txtDiscoverMainCardDesc;
        this.txtDiscoverMainCardTitle = txtDiscoverMainCardTitle;
        this.viewDiscoverMainCardDivider = viewDiscoverMainCardDivider;
        this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsVerticalBinding inflate(@NonNull LayoutInflater inflater) {
        // The result is unattached and has no parent layout params, so the caller must add
        // getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsVerticalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is never forwarded to the inflater; the parent serves only for layout
        // params.
        View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_vertical, parent, false);
        // parent must be non-null whenever this flag is true, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsVerticalBinding bind(@NonNull View rootView) {
        // id always holds the ID of the most recent lookup, so after a failure it names the
        // missing view. If only the cover image is found, id ends at
        // R.id.txt_discover_main_card_desc.
        int id = R.id.img_discover_main_card_cover;
        ImageView imgDiscoverMainCardCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imgDiscoverMainCardCover != null) {
            id = R.id.txt_discover_main_card_desc;
            TextView txtDiscoverMainCardDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtDiscoverMainCardDesc != null) {
                id = R.id.txt_discover_main_card_title;
                TextView txtDiscoverMainCardTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (txtDiscoverMainCardTitle != null) {
                    id = R.id.view_discover_main_card_divider;
                    // The divider is taken as a plain View without a cast, so only its presence
                    // matters.
                    View viewDiscoverMainCardDivider = ViewBindings.findChildViewById(rootView, id);
                    if (viewDiscoverMainCardDivider != null) {
                        id = R.id.view_discover_main_material_card;
                        MaterialCardView viewDiscoverMainMaterialCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                        if (viewDiscoverMainMaterialCard != null) {
                            // Built only when all five lookups succeeded.
                            return new RecyclerviewRowDiscoverMainCardsVerticalBinding((LinearLayout) rootView, imgDiscoverMainCardCover, txtDiscoverMainCardDesc, txtDiscoverMainCardTitle, viewDiscoverMainCardDivider, viewDiscoverMainMaterialCard);
                        }
                    }
                }
            }
        }
        // Thrown with the resource name of the first missing ID, so a layout edit that drops or
        // renames a view shows up here by name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
