/*
 * Binds the six child views of the fragment_prompt_second layout, plus its root, to typed fields.
 * Both inflate methods inflate the layout without attaching it and then hand the root to bind.
 * bind looks up each child by ID in a fixed order and throws on the first that is absent, so any
 * returned object holds every view.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentPromptSecondBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts it to ConstraintLayout, so the layout's top view must be of
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guideHorizontalPercent8;

  @NonNull
  public final Guideline guideVerticalPercent04;

  @NonNull
  public final Guideline guideVerticalPercent96;

  @NonNull
  public final ImageView imgDescribe;

  @NonNull
  public final TextView subTittle;

  @NonNull
  public final TextView tittle;

  /**
   * Reached only through bind, once all six children are known to be non-null.
   */
  private FragmentPromptSecondBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideHorizontalPercent8, @NonNull Guideline guideVerticalPercent04,
      @NonNull Guideline guideVerticalPercent96, @NonNull ImageView imgDescribe,
      @NonNull TextView subTittle, @NonNull TextView tittle) {
    this.rootView = rootView;
    this.guideHorizontalPercent8 = guideHorizontalPercent8;
    this.guideVerticalPercent04 = guideVerticalPercent04;
    this.guideVerticalPercent96 = guideVerticalPercent96;
    this.imgDescribe = imgDescribe;
    this.subTittle = subTittle;
    this.tittle = tittle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPromptSecondBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPromptSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the inflated root itself. A non-null parent is
    // used only for the layout params.
    View root = inflater.inflate(R.layout.fragment_prompt_second, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPromptSecondBinding bind(@NonNull View rootView) {
    // Any missing child breaks out with its ID so the error can name it.
    int id;
    // Example: with imgDescribe absent, the three Guideline lookups pass, the break leaves id at
    // R.id.imgDescribe, and subTittle and tittle are skipped.
    missingId: {
      id = R.id.guideHorizontalPercent8;
      Guideline guideHorizontalPercent8 = ViewBindings.findChildViewById(rootView, id);
      if (guideHorizontalPercent8 == null) {
        break missingId;
      }

      id = R.id.guideVerticalPercent04;
      Guideline guideVerticalPercent04 = ViewBindings.findChildViewById(rootView, id);
      if (guideVerticalPercent04 == null) {
        break missingId;
      }

      id = R.id.guideVerticalPercent96;
      Guideline guideVerticalPercent96 = ViewBindings.findChildViewById(rootView, id);
      if (guideVerticalPercent96 == null) {
        break missingId;
      }

      id = R.id.imgDescribe;
      ImageView imgDescribe = ViewBindings.findChildViewById(rootView, id);
      if (imgDescribe == null) {
        break missingId;
      }

      id = R.id.subTittle;
      TextView subTittle = ViewBindings.findChildViewById(rootView, id);
      if (subTittle == null) {
        break missingId;
      }

      id = R.id.tittle;
      TextView tittle = ViewBindings.findChildViewById(rootView, id);
      if (tittle == null) {
        break missingId;
      }

      return new FragmentPromptSecondBinding((ConstraintLayout) rootView, guideHorizontalPercent8,
          guideVerticalPercent04, guideVerticalPercent96, imgDescribe, subTittle, tittle);
    }
    // Converts the ID that stopped the search into its resource name so the exception names the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
