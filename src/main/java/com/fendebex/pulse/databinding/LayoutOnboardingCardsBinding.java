/*
 * Binds the onboarding-card layout to typed fields. inflate creates the view tree and passes it to
 * bind. bind looks up each required child by id and builds a holder whose fields are all non-null,
 * or throws naming the first child it could not find. The root view is also stored as
 * llOnboardingCard, so callers can reach the card container through either that field or getRoot.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutOnboardingCardsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final ConstraintLayout llOnboardingCard;

  @NonNull
  public final AppCompatTextView tvActionTitle;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final View vTemp;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * present.
   */
  private LayoutOnboardingCardsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAction, @NonNull ConstraintLayout llOnboardingCard,
      @NonNull AppCompatTextView tvActionTitle, @NonNull AppCompatTextView tvSubTitle,
      @NonNull AppCompatTextView tvTitle, @NonNull View vTemp) {
    this.rootView = rootView;
    this.ivAction = ivAction;
    this.llOnboardingCard = llOnboardingCard;
    this.tvActionTitle = tvActionTitle;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vTemp = vTemp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOnboardingCardsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the view is added by hand only when
   * attachToParent is true. parent still supplies layout parameters, and passing attachToParent
   * true with a null parent fails at addView.
   */
  @NonNull
  public static LayoutOnboardingCardsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_onboarding_cards, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOnboardingCardsBinding bind(@NonNull View rootView) {
    // Holds the id looked up most recently, so after a break it names exactly the view that was
    // missing.
    int id;
    missingId: {
      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      // The root itself is the card container, so it is cast rather than searched for; a root that
      // is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout llOnboardingCard = (ConstraintLayout) rootView;

      id = R.id.tvActionTitle;
      AppCompatTextView tvActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvActionTitle == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vTemp;
      View vTemp = ViewBindings.findChildViewById(rootView, id);
      if (vTemp == null) {
        break missingId;
      }

      return new LayoutOnboardingCardsBinding((ConstraintLayout) rootView, ivAction, llOnboardingCard,
          tvActionTitle, tvSubTitle, tvTitle, vTemp);
    }
    // For example, if tvSubTitle is absent, the block exits with id = R.id.tvSubTitle and the
    // message reads "Missing required view with ID: <package>:id/tvSubTitle". Checks run top to
    // bottom, so only the first missing view is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
