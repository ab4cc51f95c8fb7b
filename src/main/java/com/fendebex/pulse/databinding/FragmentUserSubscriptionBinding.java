/*
 * Holds typed references to a subscription layout on a FrameLayout root: an app HeaderView, a logo
 * container, a manage-subscription button, a RecyclerView, a promo text, a terms text and a shadow
 * view. bind searches for the seven children in field order and builds the binding only when all
 * exist. The first absent id is named in the thrown NullPointerException.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserSubscriptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A view type from the app's common views package; it is found by id like any other child, with
   * no nested binding.
   */
  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final LinearLayout loutLogo;

  @NonNull
  public final Button manageSubscriptionButton;

  @NonNull
  public final RecyclerView plusPerksRecyclerView;

  @NonNull
  public final MaterialTextView promoPlusTextView;

  @NonNull
  public final TextView termsOfPaidButton;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewShadow;

  private FragmentUserSubscriptionBinding(@NonNull FrameLayout rootView,
      @NonNull HeaderView headerView, @NonNull LinearLayout loutLogo,
      @NonNull Button manageSubscriptionButton, @NonNull RecyclerView plusPerksRecyclerView,
      @NonNull MaterialTextView promoPlusTextView, @NonNull TextView termsOfPaidButton,
      @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.loutLogo = loutLogo;
    this.manageSubscriptionButton = manageSubscriptionButton;
    this.plusPerksRecyclerView = plusPerksRecyclerView;
    this.promoPlusTextView = promoPlusTextView;
    this.termsOfPaidButton = termsOfPaidButton;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the FrameLayout itself; attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSubscriptionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // For example, if headerView, loutLogo and manageSubscriptionButton are found but
    // plusPerksRecyclerView is absent, id is R.id.plusPerksRecyclerView when the block is left,
    // and the last three views are never searched.
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loutLogo;
      LinearLayout loutLogo = ViewBindings.findChildViewById(rootView, id);
      if (loutLogo == null) {
        break missingId;
      }

      id = R.id.manageSubscriptionButton;
      Button manageSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (manageSubscriptionButton == null) {
        break missingId;
      }

      id = R.id.plusPerksRecyclerView;
      // The generic lookup is cast to the assigned type, so a view with this id that is not a
      // RecyclerView throws ClassCastException rather than being reported as missing.
      RecyclerView plusPerksRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (plusPerksRecyclerView == null) {
        break missingId;
      }

      id = R.id.promoPlusTextView;
      MaterialTextView promoPlusTextView = ViewBindings.findChildViewById(rootView, id);
      if (promoPlusTextView == null) {
        break missingId;
      }

      id = R.id.termsOfPaidButton;
      TextView termsOfPaidButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfPaidButton == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast.
      return new FragmentUserSubscriptionBinding((FrameLayout) rootView, headerView, loutLogo,
          manageSubscriptionButton, plusPerksRecyclerView, promoPlusTextView, termsOfPaidButton,
          viewShadow);
    }
    // Resolves the failing id to its full resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
