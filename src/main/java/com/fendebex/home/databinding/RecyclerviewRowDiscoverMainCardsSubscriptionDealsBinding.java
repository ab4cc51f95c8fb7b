/*
 * Wraps one inflated row of the discover cards list and holds typed references to its twelve child
 * views plus the root. The children are a card, a video player, a placeholder image, a learn-more
 * button, five text views and three layouts. Callers either call inflate, which inflates the
 * layout resource and passes the root to bind, or call bind directly on a root they already have.
 * bind looks up every required child by ID and builds the object only when all of them are found;
 * otherwise it throws. The references are final and set once in the private constructor, so a
 * binding stays tied to the view tree it was built from.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;
import com.fendebex.home.R;

public final class RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding implements ViewBinding {
    @NonNull
    public final MaterialButton btnSubscriptionLearnMore;
    @NonNull
    public final RelativeLayout frameDiscoverMainCardCoverSbDevice;
    @NonNull
    public final ImageView imgPlaceholder;
    @NonNull
    public final LinearLayout lnSubscription;
    @NonNull
    public final LinearLayout loutBottom;
    /**
     * Kept private and exposed only through getRoot. bind casts the root it is given to
     * LinearLayout, so a root of any other class fails there with a ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView tvDiscount;
    @NonNull
    public final MaterialTextView txtDiscoverMainCardPriceSbDeviceP1;
    @NonNull
    public final MaterialTextView txtDiscoverMainCardPriceSbDeviceP2;
    @NonNull
    public final MaterialTextView txtDiscoverMainCardTitleSbPlus;
    @NonNull
    public final MaterialTextView txtSubscription;
    @NonNull
    public final PlayerView videoPlusDeal;
    @NonNull
    public final MaterialCardView viewDiscoverMainMaterialCard;

    private RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnSubscriptionLearnMore, @NonNull RelativeLayout frameDiscoverMainCardCoverSbDevice, @NonNull ImageView imgPlaceholder, @NonNull LinearLayout lnSubscription, @NonNull LinearLayout loutBottom, @NonNull TextView tvDiscount, @NonNull MaterialTextView txtDiscoverMainCardPriceSbDeviceP1, @NonNull MaterialTextView txtDiscoverMainCardPriceSbDeviceP2, @NonNull MaterialTextView txtDiscoverMainCardTitleSbPlus, @NonNull MaterialTextView txtSubscription, @NonNull PlayerView videoPlusDeal, @NonNull MaterialCardView viewDiscoverMainMaterialCard) {
        this.rootView = rootView;
        this.btnSubscriptionLearnMore = btnSubscriptionLearnMore;
        this.frameDiscoverMainCardCoverSbDevice = frameDiscoverMainCardCoverSbDevice;
        this.imgPlaceholder = imgPlaceholder;
        this.lnSubscription = lnSubscription;
        this.loutBottom = loutBottom;
        this.tvDiscount = tvDiscount;
        this.txtDiscoverMainCardPriceSbDeviceP1 = txtDiscoverMainCardPriceSbDeviceP1;
        this.txtDiscoverMainCardPriceSbDeviceP2 = txtDiscoverMainCardPriceSbDeviceP2;
        this.txtDiscoverMainCardTitleSbPlus = txtDiscoverMainCardTitleSbPlus;
        this.txtSubscription = txtSubscription;
        this.videoPlusDeal = videoPlusDeal;
        this.viewDiscoverMainMaterialCard = viewDiscoverMainMaterialCard;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root gets no layout params from a container and is not attached,
        // so the caller must add getRoot() to a hierarchy itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build the root's layout params from it.
        // Attaching is always false here and is done separately below, so the view is fully
        // inflated before it joins the parent.
        View root = inflater.inflate(R.layout.recyclerview_row_discover_main_cards_subscription_deals, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the freshly inflated root, so a layout that lacks any required ID fails
        // here with the exception thrown in bind.
        return bind(root);
    }

    @NonNull
    public static RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding bind(@NonNull View rootView) {
        // Each step stores the ID it is about to look up in id before the lookup, so when a lookup
        // returns null, control falls out of the nested checks with id still naming that view. For
        // example, if the button and the frame are found but img_placeholder is not, id holds
        // R.id.img_placeholder and the exception names it. Lookups follow the constructor's
        // parameter order, and the first missing view stops the chain.
        int id = R.id.btn_subscription_learn_more;
        // Each cast assumes the view with this ID has the declared class; a mismatch throws
        // ClassCastException rather than giving null.
        MaterialButton btnSubscriptionLearnMore = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (btnSubscriptionLearnMore != null) {
            id = R.id.frame_discover_main_card_cover_sb_device;
            RelativeLayout frameDiscoverMainCardCoverSbDevice = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (frameDiscoverMainCardCoverSbDevice != null) {
                id = R.id.img_placeholder;
                ImageView imgPlaceholder = (ImageView) ViewBindings.findChildViewById(rootView, id);
                if (imgPlaceholder != null) {
                    id = R.id.ln_subscription;
                    LinearLayout lnSubscription = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                    if (lnSubscription != null) {
                        id = R.id.lout_bottom;
                        LinearLayout loutBottom = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (loutBottom != null) {
                            id = R.id.tv_discount;
                            TextView tvDiscount = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (tvDiscount != null) {
                                id = R.id.txt_discover_main_card_price_sb_device_p1;
                                MaterialTextView txtDiscoverMainCardPriceSbDeviceP1 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                                if (txtDiscoverMainCardPriceSbDeviceP1 != null) {
                                    id = R.id.txt_discover_main_card_price_sb_device_p2;
                                    MaterialTextView txtDiscoverMainCardPriceSbDeviceP2 = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                                    if (txtDiscoverMainCardPriceSbDeviceP2 != null) {
                                        id = R.id.txt_discover_main_card_title_sb_plus;
                                        MaterialTextView txtDiscoverMainCardTitleSbPlus = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                                        if (txtDiscoverMainCardTitleSbPlus != null) {
                                            id = R.id.txt_subscription;
                                            MaterialTextView txtSubscription = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
                                            if (txtSubscription != null) {
                                                id = R.id.video_plus_deal;
                                                // The video player is required like every other
                                                // child, so a layout without this ID cannot be bound
                                                // by this class.
                                                PlayerView videoPlusDeal = (PlayerView) ViewBindings.findChildViewById(rootView, id);
                                                if (videoPlusDeal != null) {
                                                    id = R.id.view_discover_main_material_card;
                                                    MaterialCardView viewDiscoverMainMaterialCard = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
                                                    if (viewDiscoverMainMaterialCard != null) {
                                                        // Reached only when all twelve lookups succeeded.
                                                        return new RecyclerviewRowDiscoverMainCardsSubscriptionDealsBinding((LinearLayout) rootView, btnSubscriptionLearnMore, frameDiscoverMainCardCoverSbDevice, imgPlaceholder, lnSubscription, loutBottom, tvDiscount, txtDiscoverMainCardPriceSbDeviceP1, txtDiscoverMainCardPriceSbDeviceP2, txtDiscoverMainCardTitleSbPlus, txtSubscription, videoPlusDeal, viewDiscoverMainMaterialCard);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The resource name from getResourceName has the package:type/entry form, so the message
        // identifies the first absent ID by name rather than by its integer value.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
