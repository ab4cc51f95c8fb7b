/*
 * Holds typed references to the seven child views of a discover-card row. The row pairs a section
 * header and its divider with a card that carries a cover image, a title, a description and a
 * second divider. inflate produces the row from its layout resource and passes the root to bind,
 * and bind can also be called on an existing root. bind requires every child to be present and
 * throws, naming the first absent ID, if one is missing.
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

public final class RecyclerviewRowDiscoverMainCardsTeamMessageBinding implements ViewBinding {
    @NonNull
    public final ImageView imgDiscoverMainCardCover;
    /**
     * Private and returned through getRoot. The LinearLayout type relies on the cast in bind,
     * which throws ClassCastException for a root of another class.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView txtDiscoverMainCardDescHardcoded;
    @NonNull
    public final TextView txtDiscoverMainCardTitleHardcoded;
    @NonNull
    public final TextView txtDiscoverMainSectionHeader;
    /**
     * Both dividers are typed as plain View, so bind casts neither of them, and any view class
     * carrying the matching ID is accepted.
     */
    @NonNull
    public final View viewDiscoverMainCardDivider;
    @NonNull
    public final MaterialCardView viewDiscoverMainMaterialCard;
    @NonNull
    public final View viewDiscoverMainSectionHeaderDivider;

    /**
     * Called only from bind, once all seven children have been found.
     */
    private RecyclerviewRowDiscoverMainCardsTeamMessageBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgDiscoverMainCardCover, @NonNull TextView txtDiscoverMainCardDescHardcoded, @NonNull TextView txtDiscoverMainCardTitleHardcoded, @NonNull TextView txtDiscoverMainSectionHeader, @NonNull View viewDiscoverMainCardDivider, @NonNull MaterialCardView viewDiscoverMainMaterialCard, @NonNull View viewDiscoverMainSectionHeaderDivider) {
        this.rootView = rootView;
        this.imgDiscoverMainCardCover = imgDiscoverMainCardCover;
        this.txtDiscoverMainCardDescHardcoded = txtDiscoverMainCardDescHardcoded;
        this.txtDiscoverMainCardTitleHardcoded = txtDiscoverMainCardTitleHardcoded;
        this.txtDiscoverMainSectionHeader = txtDiscoverMainSectionHeader;
        this.viewDiscoverMainCardDivider = viewDiscoverMainCardDivider;
        this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
        this.viewDiscoverMainSectionHeaderDivider = viewDiscoverMainSectionHeaderDivider;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsTeamMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the caller must place getRoot() in a
        // hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsTeamMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here; attaching happens below, and only on
        // request.
        View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_team_message, parent, false);
        // A true flag needs a non-null parent, since addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsTeamMessageBinding bind(@NonNull View rootView) {
        // id is updated before each lookup so the exception can name the missing view. If the
        // cover image and description are found but the title is absent, control leaves the nested
        // checks with id set to R.id.txt_discover_main_card_title_hardcoded.
        int id = R.id.img_discover_main_card_cover;
        ImageView imgDiscoverMainCardCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (imgDiscoverMainCardCover != null) {
            id = R.id.txt_discover_main_card_desc_hardcoded;
            TextView txtDiscoverMainCardDescHardcoded = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (txtDiscoverMainCardDescHardcoded != null) {
                id = R.id.txt_discover_main_card_title_hardcoded;
                TextView txtDiscoverMainCardTitleHardcoded = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (txtDiscoverMainCardTitleHardcoded != null) {
                    id = R.id.txt_discover_main_section_header;
                    TextView txtDiscoverMainSectionHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (txtDiscoverMainSectionHeader != null) {
                        id = R.id.view_discover_main_card_divider;
                        // No cast is needed because the field type is View, so only the presence
                        // of this ID is checked.
                        View viewDiscoverMainCardDivider = ViewBindings.findChildViewById(rootView, id);
                        if (viewDiscoverMainCardDivider != null) {
                            id = R.id.view_discover_main_material_card;
                            MaterialCardView viewDiscoverMainMaterialCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                            if (viewDiscoverMainMaterialCard != null) {
                                id = R.id.view_discover_main_section_header_divider;
                                View viewDiscoverMainSectionHeaderDivider = ViewBindings.findChildViewById(rootView, id);
                                if (viewDiscoverMainSectionHeaderDivider != null) {
                                    // The root is cast to LinearLayout only after every child has
                                    // been found.
                                    return new RecyclerviewRowDiscoverMainCardsTeamMessageBinding((LinearLayout) rootView, imgDiscoverMainCardCover, txtDiscoverMainCardDescHardcoded, txtDiscoverMainCardTitleHardcoded, txtDiscoverMainSectionHeader, viewDiscoverMainCardDivider, viewDiscoverMainMaterialCard, viewDiscoverMainSectionHeaderDivider);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reports the first ID whose lookup returned null, using its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
