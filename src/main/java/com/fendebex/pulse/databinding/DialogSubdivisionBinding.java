/*
 * Binds the subdivision dialog layout: a header, a divider, a middle RelativeLayout, a
 * NumberPicker from the com.shawnlin.numberpicker library, and both a FrameLayout doneButton and a
 * MaterialButton doneView. The inflate overloads inflate R.layout.dialog_subdivision and pass the
 * root to bind. bind looks up the six children in a fixed order and constructs the binding only
 * when all exist. Callers configure and read the picker through its public field.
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

public final class DialogSubdivisionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as FrameLayout; the MaterialButton is held in doneView.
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
  public final NumberPicker subdivisionPicker;

  @NonNull
  public final View vDevider;

  private DialogSubdivisionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout doneButton, @NonNull MaterialButton doneView,
      @NonNull TextView headerView, @NonNull RelativeLayout middleView,
      @NonNull NumberPicker subdivisionPicker, @NonNull View vDevider) {
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.doneView = doneView;
    this.headerView = headerView;
    this.middleView = middleView;
    this.subdivisionPicker = subdivisionPicker;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubdivisionBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from its XML attributes at this
    // point.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubdivisionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, reaches bind; attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.dialog_subdivision, parent, false);
    if (attachToParent) {
      // This needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubdivisionBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups run doneButton, doneView, headerView, middleView, subdivisionPicker, v_devider. With
    // doneButton and subdivisionPicker both missing, only doneButton is named.
    missingId: {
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

      id = R.id.subdivisionPicker;
      NumberPicker subdivisionPicker = ViewBindings.findChildViewById(rootView, id);
      if (subdivisionPicker == null) {
        break missingId;
      }

      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new DialogSubdivisionBinding((ConstraintLayout) rootView, doneButton, doneView,
          headerView, middleView, subdivisionPicker, vDevider);
    }
    // Only reached by a break; id still holds the failed lookup's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
