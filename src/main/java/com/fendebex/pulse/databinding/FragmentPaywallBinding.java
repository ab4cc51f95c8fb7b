/*
 * Binds the paywall layout without data binding, holding the root ConstraintLayout and 20 required
 * child views in public final fields. inflate creates the tree from R.layout.fragment_paywall and
 * passes it to bind, which looks up each id under the root in a fixed order. It builds the
 * instance only when every view is found. The first view that cannot be found ends the search and
 * raises a NullPointerException naming that view's resource, so a layout missing any of these ids
 * fails at bind time rather than leaving a null field.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentPaywallBinding implements ViewBinding {
  /**
   * Holds the view given to bind, cast to ConstraintLayout, and is what getRoot returns.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clButton;

  @NonNull
  public final TextView itemPaywallCounter;

  @NonNull
  public final RecyclerView listPackage;

  @NonNull
  public final LinearLayout loutLoading;

  @NonNull
  public final LinearLayout loutLogo;

  /**
   * Looked up by its own id in bind, separately from rootView.
   */
  @NonNull
  public final ConstraintLayout loutRoot;

  @NonNull
  public final LinearLayout loutSubcription;

  @NonNull
  public final LinearLayout loutTerm;

  @NonNull
  public final ImageView paywallCloseButton;

  @NonNull
  public final RecyclerView plusPerksRecyclerView;

  @NonNull
  public final TextView promoPlusTextView;

  @NonNull
  public final TextView promoUnlocktitle;

  @NonNull
  public final TextView restorePurchaseButton;

  @NonNull
  public final NestedScrollView srcContent;

  @NonNull
  public final TextView termsOfPaidButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button tryFreeAndSubscribeButton;

  @NonNull
  public final TextView tvFooterText;

  @NonNull
  public final TextView tvPaywallSource;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so instances come only from bind, which passes non-null views and a root that has
   * already been cast.
   */
  private FragmentPaywallBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clButton, @NonNull TextView itemPaywallCounter,
      @NonNull RecyclerView listPackage, @NonNull LinearLayout loutLoading,
      @NonNull LinearLayout loutLogo, @NonNull ConstraintLayout loutRoot,
      @NonNull LinearLayout loutSubcription, @NonNull LinearLayout loutTerm,
      @NonNull ImageView paywallCloseButton, @NonNull RecyclerView plusPerksRecyclerView,
      @NonNull TextView promoPlusTextView, @NonNull TextView promoUnlocktitle,
      @NonNull TextView restorePurchaseButton, @NonNull NestedScrollView srcContent,
      @NonNull TextView termsOfPaidButton, @NonNull Toolbar toolbar,
      @NonNull Button tryFreeAndSubscribeButton, @NonNull TextView tvFooterText,
      @NonNull TextView tvPaywallSource, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.clButton = clButton;
    this.itemPaywallCounter = itemPaywallCounter;
    this.listPackage = listPackage;
    this.loutLoading = loutLoading;
    this.loutLogo = loutLogo;
    this.loutRoot = loutRoot;
    this.loutSubcription = loutSubcription;
    this.loutTerm = loutTerm;
    this.paywallCloseButton = paywallCloseButton;
    this.plusPerksRecyclerView = plusPerksRecyclerView;
    this.promoPlusTextView = promoPlusTextView;
    this.promoUnlocktitle = promoUnlocktitle;
    this.restorePurchaseButton = restorePurchaseButton;
    this.srcContent = srcContent;
    this.termsOfPaidButton = termsOfPaidButton;
    this.toolbar = toolbar;
    this.tryFreeAndSubscribeButton = tryFreeAndSubscribeButton;
    this.tvFooterText = tvFooterText;
    this.tvPaywallSource = tvPaywallSource;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaywallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and then adds the view by hand, so root is the layout's
    // own view and not the parent. A null parent with attachToParent set to true throws at
    // addView.
    View root = inflater.inflate(R.layout.fragment_paywall, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaywallBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block; id then names the view that was not found.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it holds the id that failed.
      id = R.id.cl_button;
      // The found view is cast by the assignment's generic type, so a view of the wrong type
      // throws ClassCastException here instead of reaching the null check.
      ConstraintLayout clButton = ViewBindings.findChildViewById(rootView, id);
      if (clButton == null) {
        break missingId;
      }

      id = R.id.item_paywall_counter;
      TextView itemPaywallCounter = ViewBindings.findChildViewById(rootView, id);
      if (itemPaywallCounter == null) {
        break missingId;
      }

      id = R.id.listPackage;
      RecyclerView listPackage = ViewBindings.findChildViewById(rootView, id);
      if (listPackage == null) {
        break missingId;
      }

      id = R.id.loutLoading;
      LinearLayout loutLoading = ViewBindings.findChildViewById(rootView, id);
      if (loutLoading == null) {
        break missingId;
      }

      id = R.id.loutLogo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.loutRoot;
      ConstraintLayout loutRoot = ViewBindings.findChildViewById(rootView, id);
      if (loutRoot == null) {
        break missingId;
      }

      id = R.id.loutSubcription;
      LinearLayout loutSubcription = ViewBindings.findChildViewById(rootView, id);
      if (loutSubcription == null) {
        break missingId;
      }

      id = R.id.loutTerm;
      LinearLayout loutTerm = ViewBindings.findChildViewById(rootView, id);
      if (loutTerm == null) {
        break missingId;
      }

      id = R.id.paywallCloseButton;
      ImageView paywallCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (paywallCloseButton == null) {
        break missingId;
      }

      id = R.id.plusPerksRecyclerView;
      RecyclerView plusPerksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (plusPerksRecyclerView == null) {
        break missingId;
      }

      id = R.id.promoPlusTextView;
      TextView promoPlusTextView = ViewBindings.findChildViewById(rootView, id);
      if (promoPlusTextView == null) {
        break missingId;
      }

      id = R.id.promoUnlocktitle;
      TextView promoUnlocktitle = ViewBindings.findChildViewById(rootView, id);
      if (promoUnlocktitle == null) {
        break missingId;
      }

      id = R.id.restorePurchaseButton;
      TextView restorePurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (restorePurchaseButton == null) {
        break missingId;
      }

      id = R.id.srcContent;
      NestedScrollView srcContent = ViewBindings.findChildViewById(rootView, id);
      if (srcContent == null) {
        break missingId;
      }

      id = R.id.termsOfPaidButton;
      TextView termsOfPaidButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfPaidButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tryFreeAndSubscribeButton;
      Button tryFreeAndSubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (tryFreeAndSubscribeButton == null) {
        break missingId;
      }

      id = R.id.tvFooterText;
      TextView tvFooterText = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterText == null) {
        break missingId;
      }

      id = R.id.tvPaywallSource;
      TextView tvPaywallSource = ViewBindings.findChildViewById(rootView, id);
      if (tvPaywallSource == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only after all 20 lookups succeed. The root must be a ConstraintLayout, or this
      // cast throws.
      return new FragmentPaywallBinding((ConstraintLayout) rootView, clButton, itemPaywallCounter,
          listPackage, loutLoading, loutLogo, loutRoot, loutSubcription, loutTerm,
          paywallCloseButton, plusPerksRecyclerView, promoPlusTextView, promoUnlocktitle,
          restorePurchaseButton, srcContent, termsOfPaidButton, toolbar, tryFreeAndSubscribeButton,
          tvFooterText, tvPaywallSource, viewShadow);
    }
    // Reached only through a break, so id holds the missing view's id. The name has the form
    // package:id/entry, for example com.fendebex.pulse:id/cl_button.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown to callers of bind and of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
