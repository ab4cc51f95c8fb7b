/*
 * Binds the goal duration layout, whose ConstraintLayout root holds a Guideline and a NumberPicker
 * from the com.shawnlin.numberpicker library. bind is the single place that checks the layout: it
 * looks up centerView, then minPicker. It throws a NullPointerException naming whichever is
 * missing first. The binding only keeps references; reading or setting the picker's value is left
 * to callers.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class LayoutGoalDurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline centerView;

  @NonNull
  public final NumberPicker minPicker;

  private LayoutGoalDurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centerView, @NonNull NumberPicker minPicker) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.minPicker = minPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGoalDurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches the root itself. When attachToParent is true, addView runs on the
   * parent afterwards, so that parent must not be null.
   */
  @NonNull
  public static LayoutGoalDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_goal_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGoalDurationBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.centerView;
      // The guideline is required like any other child. A layout without it fails here with its id
      // named, even if minPicker is present.
      Guideline centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.minPicker;
      NumberPicker minPicker = ViewBindings.findChildViewById(rootView, id);
      if (minPicker == null) {
        break missingId;
      }

      return new LayoutGoalDurationBinding((ConstraintLayout) rootView, centerView, minPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
