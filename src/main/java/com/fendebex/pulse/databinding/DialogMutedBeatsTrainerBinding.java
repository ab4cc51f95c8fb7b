/*
 * Gives typed access to the muted beats trainer dialog: plain views come back as fields, while
 * three included layouts are wrapped in their own binding classes. bind checks ids in a fixed
 * order and binds each included layout right after it is found, before later ids are checked. The
 * result is built only when all nine lookups succeed, so every public field is non-null.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

/**
 * A view binding for layout resource R.layout.dialog_muted_beats_trainer.
 */
public final class DialogMutedBeatsTrainerBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final View backgroundView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final LayoutTabOptionContextMenuBinding layoutTaboptions;

  @NonNull
  public final TextView offTextView;

  @NonNull
  public final LayoutMutedBeatsTrainerOptionBinding optionsView;

  @NonNull
  public final LayoutPlusDoneButtonBinding plusDoneButtonView;

  @NonNull
  public final View vDevider;

  /**
   * Included layouts arrive here already bound, so callers reach their inner views through fields
   * such as optionsView rather than through raw View objects.
   */
  private DialogMutedBeatsTrainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull MaterialButton doneButton,
      @NonNull TextView headerTextView, @NonNull LinearLayout headerView,
      @NonNull LayoutTabOptionContextMenuBinding layoutTaboptions, @NonNull TextView offTextView,
      @NonNull LayoutMutedBeatsTrainerOptionBinding optionsView,
      @NonNull LayoutPlusDoneButtonBinding plusDoneButtonView, @NonNull View vDevider) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.doneButton = doneButton;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.layoutTaboptions = layoutTaboptions;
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
  public static DialogMutedBeatsTrainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMutedBeatsTrainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the addView below rather than by the inflater, so parent only
    // lends layout parameters; passing true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_muted_beats_trainer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMutedBeatsTrainerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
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

      id = R.id.layoutTaboptions;
      View layoutTaboptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutTaboptions == null) {
        break missingId;
      }
      // The found view is handed straight to LayoutTabOptionContextMenuBinding.bind, which can
      // throw its own missing-view exception before any id after this one is checked.
      LayoutTabOptionContextMenuBinding binding_layoutTaboptions = LayoutTabOptionContextMenuBinding.bind(layoutTaboptions);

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
      // A missing view inside the options layout throws from its own bind here, so the message
      // names that inner id rather than any id of this dialog.
      LayoutMutedBeatsTrainerOptionBinding binding_optionsView = LayoutMutedBeatsTrainerOptionBinding.bind(optionsView);

      id = R.id.plusDoneButtonView;
      View plusDoneButtonView = ViewBindings.findChildViewById(rootView, id);
      if (plusDoneButtonView == null) {
        break missingId;
      }
      LayoutPlusDoneButtonBinding binding_plusDoneButtonView = LayoutPlusDoneButtonBinding.bind(plusDoneButtonView);

      // This is the last lookup, so reaching the constructor below means all nine views were
      // found.
      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; another root type throws
      // ClassCastException.
      return new DialogMutedBeatsTrainerBinding((ConstraintLayout) rootView, backgroundView,
          doneButton, headerTextView, headerView, binding_layoutTaboptions, offTextView,
          binding_optionsView, binding_plusDoneButtonView, vDevider);
    }
    // Reached only through a break. For example, if headerView is missing, id still holds
    // R.id.headerView, the lookups after it never run, and the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
