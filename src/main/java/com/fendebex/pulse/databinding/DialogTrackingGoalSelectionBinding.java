/*
 * Binds the tracking-goal selection dialog layout: a background view, a CardView header with its
 * text, a close ImageView, a done button, a divider, and an included goal-duration layout wrapped
 * in LayoutGoalDurationBinding. The inflate overloads inflate
 * R.layout.dialog_tracking_goal_selection and delegate to bind. bind resolves each ID in order,
 * builds the nested binding as soon as its root is found, and constructs this object only after
 * all lookups succeed. The root is cast to ConstraintLayout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogTrackingGoalSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundView;

  /**
   * A nested binding rather than a raw view; the included layout's own children are reached
   * through it.
   */
  @NonNull
  public final LayoutGoalDurationBinding byTimeView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextView headerTextView;

  /**
   * Typed as CardView in this layout, whereas the stopwatch dialog's headerView is a LinearLayout.
   */
  @NonNull
  public final CardView headerView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final View vDevider;

  private DialogTrackingGoalSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull LayoutGoalDurationBinding byTimeView,
      @NonNull MaterialButton doneButton, @NonNull TextView headerTextView,
      @NonNull CardView headerView, @NonNull ImageView ivClose, @NonNull View vDevider) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.byTimeView = byTimeView;
    this.doneButton = doneButton;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.ivClose = ivClose;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTrackingGoalSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching; the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTrackingGoalSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the inflated root, not the parent; attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.dialog_tracking_goal_selection, parent, false);
    if (attachToParent) {
      // Callers must pass a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTrackingGoalSelectionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // The included layout's root is looked up by the ID given where it is included.
      id = R.id.byTimeView;
      View byTimeView = ViewBindings.findChildViewById(rootView, id);
      if (byTimeView == null) {
        break missingId;
      }
      // The nested bind runs before doneButton, headerTextView, headerView, ivClose and v_devider
      // are checked, so any failure inside it surfaces first.
      LayoutGoalDurationBinding binding_byTimeView = LayoutGoalDurationBinding.bind(byTimeView);

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      CardView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, even though
      // every child was found.
      return new DialogTrackingGoalSelectionBinding((ConstraintLayout) rootView, backgroundView,
          binding_byTimeView, doneButton, headerTextView, headerView, ivClose, vDevider);
    }
    // Reached only by a break; id names the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
