/*
 * Binds the dialog_inc_tempo_change layout, a ConstraintLayout root, giving field access to its
 * plain views and to three included sub-layouts, which are exposed as their own binding objects
 * rather than raw views. Construction always goes through bind: the inflate overloads create the
 * view tree, and bind walks nine ids in order, handing each included sub-view to that binding's
 * bind as soon as it is found. Any missing id, or any exception from a nested bind, stops the
 * walk, so no partly filled binding is returned.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogIncTempoChangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final FrameLayout flBottom;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final LinearLayout headerView;

  /**
   * Built from the view found under R.id.layoutOptions, not that raw view itself.
   */
  @NonNull
  public final LayoutTabOptionContextMenuBinding layoutOptions;

  @NonNull
  public final TextView offTextView;

  /**
   * Likewise wraps the view found under R.id.optionsView.
   */
  @NonNull
  public final LayoutTempoChangeOptionBinding optionsView;

  @NonNull
  public final LayoutPlusDoneButtonBinding plusDoneButtonView;

  @NonNull
  public final View vDevider;

  private DialogIncTempoChangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull MaterialButton doneButton,
      @NonNull FrameLayout flBottom, @NonNull TextView headerTextView,
      @NonNull LinearLayout headerView, @NonNull LayoutTabOptionContextMenuBinding layoutOptions,
      @NonNull TextView offTextView, @NonNull LayoutTempoChangeOptionBinding optionsView,
      @NonNull LayoutPlusDoneButtonBinding plusDoneButtonView, @NonNull View vDevider) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.doneButton = doneButton;
    this.flBottom = flBottom;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.layoutOptions = layoutOptions;
    this.offTextView = offTextView;
    this.optionsView = optionsView;
    this.plusDoneButtonView = plusDoneButtonView;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIncTempoChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIncTempoChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in the inflater call; the addView below does the attaching, so
    // attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.dialog_inc_tempo_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIncTempoChangeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching so the failure message after the block can name it.
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.doneButton;
      MaterialButton doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.flBottom;
      FrameLayout flBottom = ViewBindings.findChildViewById(rootView, id);
      if (flBottom == null) {
        break missingId;
      }

      id = R.id.headerTextView;
      TextView headerTextView = ViewBindings.findChildViewById(rootView, id);
      if (headerTextView == null) {
        break missingId;
      }

      id = R.id.headerView;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.layoutOptions;
      View layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }
      // The nested bind runs before offTextView is searched, so if it throws, that exception
      // leaves this method instead of the missing-id one below, and the later ids are not checked.
      LayoutTabOptionContextMenuBinding binding_layoutOptions = LayoutTabOptionContextMenuBinding.bind(layoutOptions);

      id = R.id.offTextView;
      TextView offTextView = ViewBindings.findChildViewById(rootView, id);
      if (offTextView == null) {
        break missingId;
      }

      id = R.id.optionsView;
      View optionsView = ViewBindings.findChildViewById(rootView, id);
      if (optionsView == null) {
        break missingId;
      }
      LayoutTempoChangeOptionBinding binding_optionsView = LayoutTempoChangeOptionBinding.bind(optionsView);

      id = R.id.plusDoneButtonView;
      View plusDoneButtonView = ViewBindings.findChildViewById(rootView, id);
      if (plusDoneButtonView == null) {
        break missingId;
      }
      // Third and last nested binding; after it only v_devider remains to be found.
      LayoutPlusDoneButtonBinding binding_plusDoneButtonView = LayoutPlusDoneButtonBinding.bind(plusDoneButtonView);

      // The resource id is v_devider while the field is vDevider; the id name is what appears in
      // the exception message if it is missing.
      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // Nested bindings, not the raw views found above, go into the constructor for layoutOptions,
      // optionsView and plusDoneButtonView.
      return new DialogIncTempoChangeBinding((ConstraintLayout) rootView, backgroundView, doneButton,
          flBottom, headerTextView, headerView, binding_layoutOptions, offTextView,
          binding_optionsView, binding_plusDoneButtonView, vDevider);
    }
    // Only reached by break, never after a nested bind throws.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
