/*
 * Binds the time-signature dialog layout: two NumberPickers named numerator and denominator, a
 * centerView TextView, a header, a middle RelativeLayout, a divider, and both a FrameLayout
 * doneButton and a MaterialButton doneView. The inflate overloads inflate
 * R.layout.dialog_time_signature and hand the root to bind. bind checks all eight child IDs in a
 * fixed order and builds the binding only when every one is found. Callers reach the pickers
 * through the public fields.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class DialogTimeSignatureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView centerView;

  @NonNull
  public final NumberPicker denominatorPicker;

  /**
   * Typed as FrameLayout; the MaterialButton is held separately in doneView.
   */
  @NonNull
  public final FrameLayout doneButton;

  @NonNull
  public final MaterialButton doneView;

  @NonNull
  public final TextView headerView;

  @NonNull
  public final RelativeLayout middleView;

  @NonNull
  public final NumberPicker numeratorPicker;

  @NonNull
  public final View vDevider;

  private DialogTimeSignatureBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView centerView, @NonNull NumberPicker denominatorPicker,
      @NonNull FrameLayout doneButton, @NonNull MaterialButton doneView,
      @NonNull TextView headerView, @NonNull RelativeLayout middleView,
      @NonNull NumberPicker numeratorPicker, @NonNull View vDevider) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.denominatorPicker = denominatorPicker;
    this.doneButton = doneButton;
    this.doneView = doneView;
    this.headerView = headerView;
    this.middleView = middleView;
    this.numeratorPicker = numeratorPicker;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTimeSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root's XML layout attributes produce no layout params here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTimeSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the ConstraintLayout root itself; with true it
    // would return the parent and break the cast in bind.
    View root = inflater.inflate(R.layout.dialog_time_signature, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTimeSignatureBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups follow field-name order, so denominatorPicker is checked before numeratorPicker. If
    // both pickers are missing, the message names denominatorPicker.
    missingId: {
      id = R.id.centerView;
      TextView centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      id = R.id.denominatorPicker;
      NumberPicker denominatorPicker = ViewBindings.findChildViewById(rootView, id);
      if (denominatorPicker == null) {
        break missingId;
      }

      id = R.id.doneButton;
      FrameLayout doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.doneView;
      MaterialButton doneView = ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      id = R.id.headerView;
      TextView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.middleView;
      RelativeLayout middleView = ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      id = R.id.numeratorPicker;
      NumberPicker numeratorPicker = ViewBindings.findChildViewById(rootView, id);
      if (numeratorPicker == null) {
        break missingId;
      }

      // The divider's resource ID is v_devider, and a missing divider is reported under that name.
      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new DialogTimeSignatureBinding((ConstraintLayout) rootView, centerView,
          denominatorPicker, doneButton, doneView, headerView, middleView, numeratorPicker,
          vDevider);
    }
    // id holds the ID of the first failed lookup, because each break leaves the block before id is
    // reassigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
