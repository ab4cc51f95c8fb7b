/*
 * Binds dialog_accents, whose root is a ConstraintLayout, to typed fields for an AccentItemsGroup
 * and a MaterialButton. The inflate overloads create the layout and pass it on to bind, which can
 * also take a view built elsewhere. bind fails with the missing id's name if either child is not
 * found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.views.AccentItemsGroup;
import com.google.android.material.button.MaterialButton;

/**
 * Binds dialog_accents: the accent picker and its done button.
 */
public final class DialogAccentsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AccentItemsGroup accentsView;

  @NonNull
  public final MaterialButton doneView;

  private DialogAccentsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AccentItemsGroup accentsView, @NonNull MaterialButton doneView) {
    this.rootView = rootView;
    this.accentsView = accentsView;
    this.doneView = doneView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAccentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAccentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root correct layout params; the
    // explicit addView below runs only for attachToParent true and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_accents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAccentsBinding bind(@NonNull View rootView) {
    int id;
    // accentsView is checked before doneView, and id tracks the current lookup, so the thrown
    // message names whichever of the two is missing first in that order.
    missingId: {
      id = R.id.accentsView;
      AccentItemsGroup accentsView = ViewBindings.findChildViewById(rootView, id);
      if (accentsView == null) {
        break missingId;
      }

      id = R.id.doneView;
      MaterialButton doneView = ViewBindings.findChildViewById(rootView, id);
      if (doneView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; any other root type throws ClassCastException.
      return new DialogAccentsBinding((ConstraintLayout) rootView, accentsView, doneView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
