/*
 * Binds the muted beats trainer options layout: two NumberPickers, muted and normal, each with a
 * title and a unit text view, under a ConstraintLayout root. bind casts the root to fill
 * clMutedBeatsTrainerOptions, then runs six id lookups, the muted group before the normal group.
 * It throws a NullPointerException naming the first id it cannot find. Callers get the pickers as
 * fields and set ranges, values and listeners themselves; nothing here touches them.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class LayoutMutedBeatsTrainerOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, filled by a cast rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout clMutedBeatsTrainerOptions;

  @NonNull
  public final NumberPicker mutedPicker;

  @NonNull
  public final TextView mutedTitleTextView;

  @NonNull
  public final TextView mutedUnitTextView;

  @NonNull
  public final NumberPicker normalPicker;

  @NonNull
  public final TextView normalTitleTextView;

  @NonNull
  public final TextView normalUnitTextView;

  private LayoutMutedBeatsTrainerOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clMutedBeatsTrainerOptions, @NonNull NumberPicker mutedPicker,
      @NonNull TextView mutedTitleTextView, @NonNull TextView mutedUnitTextView,
      @NonNull NumberPicker normalPicker, @NonNull TextView normalTitleTextView,
      @NonNull TextView normalUnitTextView) {
    this.rootView = rootView;
    this.clMutedBeatsTrainerOptions = clMutedBeatsTrainerOptions;
    this.mutedPicker = mutedPicker;
    this.mutedTitleTextView = mutedTitleTextView;
    this.mutedUnitTextView = mutedUnitTextView;
    this.normalPicker = normalPicker;
    this.normalTitleTextView = normalTitleTextView;
    this.normalUnitTextView = normalUnitTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMutedBeatsTrainerOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is given the parent only for layout params and is told not to attach. The addView
   * that follows needs a non-null parent whenever attachToParent is true.
   */
  @NonNull
  public static LayoutMutedBeatsTrainerOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_muted_beats_trainer_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMutedBeatsTrainerOptionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The cast comes first, so a root of another type fails with a ClassCastException before any
      // child is searched. After it, a missing child stops the chain. For example, if the three
      // muted views are found but normalPicker is not, id holds R.id.normalPicker and the two
      // normal text views are never searched.
      ConstraintLayout clMutedBeatsTrainerOptions = (ConstraintLayout) rootView;

      id = R.id.mutedPicker;
      NumberPicker mutedPicker = ViewBindings.findChildViewById(rootView, id);
      if (mutedPicker == null) {
        break missingId;
      }

      id = R.id.mutedTitleTextView;
      TextView mutedTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (mutedTitleTextView == null) {
        break missingId;
      }

      id = R.id.mutedUnitTextView;
      TextView mutedUnitTextView = ViewBindings.findChildViewById(rootView, id);
      if (mutedUnitTextView == null) {
        break missingId;
      }

      id = R.id.normalPicker;
      NumberPicker normalPicker = ViewBindings.findChildViewById(rootView, id);
      if (normalPicker == null) {
        break missingId;
      }

      id = R.id.normalTitleTextView;
      TextView normalTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalTitleTextView == null) {
        break missingId;
      }

      id = R.id.normalUnitTextView;
      TextView normalUnitTextView = ViewBindings.findChildViewById(rootView, id);
      if (normalUnitTextView == null) {
        break missingId;
      }

      // All six children are non-null here. The root is passed twice, once as rootView and once as
      // clMutedBeatsTrainerOptions.
      return new LayoutMutedBeatsTrainerOptionBinding((ConstraintLayout) rootView,
          clMutedBeatsTrainerOptions, mutedPicker, mutedTitleTextView, mutedUnitTextView,
          normalPicker, normalTitleTextView, normalUnitTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
