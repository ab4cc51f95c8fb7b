/*
 * Holds typed references to fifteen views of R.layout.fragment_first_steps_select_wearable: a
 * button, four MaterialCardView cards, four ImageView ticks, a FrameLayout header and five text
 * views. The inflate methods build the tree from that layout and always pass its root to bind. A
 * caller that already has an inflated root can call bind directly. bind looks up each id in a
 * fixed order and stops at the first one that is absent, throwing with its resource name, so the
 * private constructor runs and the fields are set only when all fifteen views exist.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.fendebex.pulse.R;

public final class FragmentFirstStepsSelectWearableBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot; bind fills it by casting the view it receives, so the inflated
   * layout's top element has to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnOnboardingNextStep;

  @NonNull
  public final MaterialCardView firstStepCardSpark;

  @NonNull
  public final MaterialCardView firstStepsCardCore;

  @NonNull
  public final MaterialCardView firstStepsCardCore2;

  @NonNull
  public final MaterialCardView firstStepsCardPulse;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final ImageView ivSelectedTickCore;

  @NonNull
  public final ImageView ivSelectedTickCoreTwo;

  @NonNull
  public final ImageView ivSelectedTickPulse;

  @NonNull
  public final ImageView ivSelectedTickSpark;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final AppCompatTextView tvOnboardingTitle;

  @NonNull
  public final TextView tvTitleCore2;

  @NonNull
  public final TextView tvTitleSpark;

  /**
   * Holds the view with id tvTitleSpark, which is a different id from tv_title_spark, whose view
   * is held in tvTitleSpark.
   */
  @NonNull
  public final TextView tvTitleSpark1;

  /**
   * Private, so instances come only from bind, which passes a view here only after its null check.
   */
  private FragmentFirstStepsSelectWearableBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnOnboardingNextStep, @NonNull MaterialCardView firstStepCardSpark,
      @NonNull MaterialCardView firstStepsCardCore,
      @NonNull MaterialCardView firstStepsCardCore2,
      @NonNull MaterialCardView firstStepsCardPulse, @NonNull FrameLayout header,
      @NonNull ImageView ivSelectedTickCore, @NonNull ImageView ivSelectedTickCoreTwo,
      @NonNull ImageView ivSelectedTickPulse, @NonNull ImageView ivSelectedTickSpark,
      @NonNull TextView textView5, @NonNull AppCompatTextView tvOnboardingTitle,
      @NonNull TextView tvTitleCore2, @NonNull TextView tvTitleSpark,
      @NonNull TextView tvTitleSpark1) {
    this.rootView = rootView;
    this.btnOnboardingNextStep = btnOnboardingNextStep;
    this.firstStepCardSpark = firstStepCardSpark;
    this.firstStepsCardCore = firstStepsCardCore;
    this.firstStepsCardCore2 = firstStepsCardCore2;
    this.firstStepsCardPulse = firstStepsCardPulse;
    this.header = header;
    this.ivSelectedTickCore = ivSelectedTickCore;
    this.ivSelectedTickCoreTwo = ivSelectedTickCoreTwo;
    this.ivSelectedTickPulse = ivSelectedTickPulse;
    this.ivSelectedTickSpark = ivSelectedTickSpark;
    this.textView5 = textView5;
    this.tvOnboardingTitle = tvOnboardingTitle;
    this.tvTitleCore2 = tvTitleCore2;
    this.tvTitleSpark = tvTitleSpark;
    this.tvTitleSpark1 = tvTitleSpark1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not applied and the view is
   * attached nowhere; the caller adds it itself.
   */
  @NonNull
  public static FragmentFirstStepsSelectWearableBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstStepsSelectWearableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent, when given, only supplies layout
    // parameters, and adding the view is left to the check below.
    View root = inflater.inflate(R.layout.fragment_first_steps_select_wearable, parent, false);
    if (attachToParent) {
      // If attachToParent is true but parent is null, this throws NullPointerException before any
      // view is bound.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstStepsSelectWearableBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported in the exception.
    int id;
    // Each id is stored before its lookup, so after a break id still names the view that failed.
    // Lookups run in field order and only the first gap is reported: with both header and
    // textView5 absent, the message names header.
    missingId: {
      id = R.id.btn_onboarding_next_step;
      // findChildViewById searches the descendants of the root, not the root itself. Its result is
      // cast to the declared type on assignment, so a view of another class under this id throws
      // ClassCastException instead of breaking out.
      MaterialButton btnOnboardingNextStep = ViewBindings.findChildViewById(rootView, id);
      if (btnOnboardingNextStep == null) {
        break missingId;
      }

      id = R.id.firstStepCardSpark;
      MaterialCardView firstStepCardSpark = ViewBindings.findChildViewById(rootView, id);
      if (firstStepCardSpark == null) {
        break missingId;
      }

      id = R.id.first_steps_card_core;
      MaterialCardView firstStepsCardCore = ViewBindings.findChildViewById(rootView, id);
      if (firstStepsCardCore == null) {
        break missingId;
      }

      id = R.id.first_steps_card_core_2;
      MaterialCardView firstStepsCardCore2 = ViewBindings.findChildViewById(rootView, id);
      if (firstStepsCardCore2 == null) {
        break missingId;
      }

      id = R.id.first_steps_card_pulse;
      MaterialCardView firstStepsCardPulse = ViewBindings.findChildViewById(rootView, id);
      if (firstStepsCardPulse == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.iv_selected_tick_core;
      ImageView ivSelectedTickCore = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTickCore == null) {
        break missingId;
      }

      id = R.id.iv_selected_tick_core_two;
      ImageView ivSelectedTickCoreTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTickCoreTwo == null) {
        break missingId;
      }

      id = R.id.iv_selected_tick_pulse;
      ImageView ivSelectedTickPulse = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTickPulse == null) {
        break missingId;
      }

      id = R.id.ivSelectedTickSpark;
      ImageView ivSelectedTickSpark = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTickSpark == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.tv_onboarding_title;
      AppCompatTextView tvOnboardingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOnboardingTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_core_2;
      TextView tvTitleCore2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleCore2 == null) {
        break missingId;
      }

      id = R.id.tv_title_spark;
      TextView tvTitleSpark = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSpark == null) {
        break missingId;
      }

      id = R.id.tvTitleSpark;
      TextView tvTitleSpark1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSpark1 == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed, so no binding is ever built with a null
      // field.
      return new FragmentFirstStepsSelectWearableBinding((ConstraintLayout) rootView,
          btnOnboardingNextStep, firstStepCardSpark, firstStepsCardCore, firstStepsCardCore2,
          firstStepsCardPulse, header, ivSelectedTickCore, ivSelectedTickCoreTwo,
          ivSelectedTickPulse, ivSelectedTickSpark, textView5, tvOnboardingTitle, tvTitleCore2,
          tvTitleSpark, tvTitleSpark1);
    }
    // Turns the numeric id into its full resource name; for example, a missing header gives a
    // message ending in id/header.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
