/*
 * Gives typed access to the song duration dialog: header, divider and done button, plus three
 * included layouts (by-bar, by-time and tab options), each wrapped in its own binding. bind checks
 * nine ids in a fixed order and binds every included layout right after it is found. It builds the
 * result only when all lookups succeed, so each public field is non-null.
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
 * A view binding for layout resource R.layout.dialog_song_duration.
 */
public final class DialogSongDurationBinding implements ViewBinding {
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
  public final LayoutSongDurationByBarBinding byBarView;

  @NonNull
  public final LayoutSongDurationByTimeBinding byTimeView;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final TextView headerTextView;

  @NonNull
  public final LinearLayout headerView;

  @NonNull
  public final LayoutTabOptionContextMenuBinding layoutOptions;

  @NonNull
  public final TextView offTextView;

  @NonNull
  public final View vDevider;

  /**
   * Only bind calls this. byBarView, byTimeView and layoutOptions come in already bound, so
   * callers use their inner fields rather than raw views.
   */
  private DialogSongDurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull View backgroundView, @NonNull LayoutSongDurationByBarBinding byBarView,
      @NonNull LayoutSongDurationByTimeBinding byTimeView, @NonNull MaterialButton doneButton,
      @NonNull TextView headerTextView, @NonNull LinearLayout headerView,
      @NonNull LayoutTabOptionContextMenuBinding layoutOptions, @NonNull TextView offTextView,
      @NonNull View vDevider) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.byBarView = byBarView;
    this.byTimeView = byTimeView;
    this.doneButton = doneButton;
    this.headerTextView = headerTextView;
    this.headerView = headerView;
    this.layoutOptions = layoutOptions;
    this.offTextView = offTextView;
    this.vDevider = vDevider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSongDurationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller adds getRoot() wherever the dialog
    // needs it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSongDurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does so on request and fails if parent is null.
    View root = inflater.inflate(R.layout.dialog_song_duration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSongDurationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.backgroundView;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.byBarView;
      View byBarView = ViewBindings.findChildViewById(rootView, id);
      if (byBarView == null) {
        break missingId;
      }
      // Binding happens immediately, so a view missing inside the by-bar layout throws from its
      // own bind before byTimeView or any later id is checked.
      LayoutSongDurationByBarBinding binding_byBarView = LayoutSongDurationByBarBinding.bind(byBarView);

      id = R.id.byTimeView;
      View byTimeView = ViewBindings.findChildViewById(rootView, id);
      if (byTimeView == null) {
        break missingId;
      }
      // The same holds for the by-time layout: its inner failures surface here, ahead of
      // doneButton and the remaining lookups.
      LayoutSongDurationByTimeBinding binding_byTimeView = LayoutSongDurationByTimeBinding.bind(byTimeView);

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

      id = R.id.layoutOptions;
      View layoutOptions = ViewBindings.findChildViewById(rootView, id);
      if (layoutOptions == null) {
        break missingId;
      }
      // The same LayoutTabOptionContextMenuBinding type backs layoutTaboptions in the muted beats
      // trainer dialog, so a change to that included layout affects both dialogs.
      LayoutTabOptionContextMenuBinding binding_layoutOptions = LayoutTabOptionContextMenuBinding.bind(layoutOptions);

      id = R.id.offTextView;
      TextView offTextView = ViewBindings.findChildViewById(rootView, id);
      if (offTextView == null) {
        break missingId;
      }

      id = R.id.v_devider;
      View vDevider = ViewBindings.findChildViewById(rootView, id);
      if (vDevider == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root throws
      // ClassCastException.
      return new DialogSongDurationBinding((ConstraintLayout) rootView, backgroundView,
          binding_byBarView, binding_byTimeView, doneButton, headerTextView, headerView,
          binding_layoutOptions, offTextView, vDevider);
    }
    // Only a break reaches here. For example, if offTextView is missing, id holds
    // R.id.offTextView, v_devider is never checked, and the exception names offTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
