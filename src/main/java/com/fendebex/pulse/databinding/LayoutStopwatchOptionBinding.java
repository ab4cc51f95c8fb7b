/*
 * Binds the stopwatch-options layout, a ConstraintLayout root that is also clStopwatchOptions. It
 * holds two LinearLayout rows, each paired with a RadioButton and a TextView, plus a
 * MaterialButton. inflate builds the tree and hands it to bind, which checks seven child ids in
 * order and returns a holder with every field non-null, or throws naming the first missing id. The
 * binding only looks views up; listeners and checked state are left to the caller.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class LayoutStopwatchOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clStopwatchOptions;

  @NonNull
  public final TextView resetAfterAppCloseTextView;

  /**
   * Typed RadioButton, so the view with this id in the layout must be one, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final RadioButton resetAfterAppClosedRadioButton;

  @NonNull
  public final LinearLayout resetAfterAppClosedView;

  /**
   * MaterialButton comes from the Material Components library, so the layout must use that class
   * or a subclass for resetButtonView.
   */
  @NonNull
  public final MaterialButton resetButtonView;

  @NonNull
  public final RadioButton resetEachPlaybackRadioButton;

  @NonNull
  public final TextView resetEachPlaybackTextView;

  @NonNull
  public final LinearLayout resetEachPlaybackView;

  private LayoutStopwatchOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clStopwatchOptions,
      @NonNull TextView resetAfterAppCloseTextView,
      @NonNull RadioButton resetAfterAppClosedRadioButton,
      @NonNull LinearLayout resetAfterAppClosedView, @NonNull MaterialButton resetButtonView,
      @NonNull RadioButton resetEachPlaybackRadioButton, @NonNull TextView resetEachPlaybackTextView,
      @NonNull LinearLayout resetEachPlaybackView) {
    this.rootView = rootView;
    this.clStopwatchOptions = clStopwatchOptions;
    this.resetAfterAppCloseTextView = resetAfterAppCloseTextView;
    this.resetAfterAppClosedRadioButton = resetAfterAppClosedRadioButton;
    this.resetAfterAppClosedView = resetAfterAppClosedView;
    this.resetButtonView = resetButtonView;
    this.resetEachPlaybackRadioButton = resetEachPlaybackRadioButton;
    this.resetEachPlaybackTextView = resetEachPlaybackTextView;
    this.resetEachPlaybackView = resetEachPlaybackView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStopwatchOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStopwatchOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added to parent only when attachToParent is true, so attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.layout_stopwatch_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStopwatchOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting the root is the first step and needs no id, so a root of the wrong type fails
      // before any child lookup.
      ConstraintLayout clStopwatchOptions = (ConstraintLayout) rootView;

      id = R.id.resetAfterAppCloseTextView;
      TextView resetAfterAppCloseTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetAfterAppCloseTextView == null) {
        break missingId;
      }

      id = R.id.resetAfterAppClosedRadioButton;
      RadioButton resetAfterAppClosedRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (resetAfterAppClosedRadioButton == null) {
        break missingId;
      }

      // The row containers are looked up after their text and radio views. Each id is searched for
      // below the root as a whole, so this order does not depend on how the views are nested.
      id = R.id.resetAfterAppClosedView;
      LinearLayout resetAfterAppClosedView = ViewBindings.findChildViewById(rootView, id);
      if (resetAfterAppClosedView == null) {
        break missingId;
      }

      id = R.id.resetButtonView;
      MaterialButton resetButtonView = ViewBindings.findChildViewById(rootView, id);
      if (resetButtonView == null) {
        break missingId;
      }

      id = R.id.resetEachPlaybackRadioButton;
      RadioButton resetEachPlaybackRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (resetEachPlaybackRadioButton == null) {
        break missingId;
      }

      id = R.id.resetEachPlaybackTextView;
      TextView resetEachPlaybackTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetEachPlaybackTextView == null) {
        break missingId;
      }

      id = R.id.resetEachPlaybackView;
      LinearLayout resetEachPlaybackView = ViewBindings.findChildViewById(rootView, id);
      if (resetEachPlaybackView == null) {
        break missingId;
      }

      return new LayoutStopwatchOptionBinding((ConstraintLayout) rootView, clStopwatchOptions,
          resetAfterAppCloseTextView, resetAfterAppClosedRadioButton, resetAfterAppClosedView,
          resetButtonView, resetEachPlaybackRadioButton, resetEachPlaybackTextView,
          resetEachPlaybackView);
    }
    // Example: if resetButtonView and resetEachPlaybackView are both absent, the break comes at id
    // = R.id.resetButtonView, and only that name appears after "Missing required view with ID: ".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
