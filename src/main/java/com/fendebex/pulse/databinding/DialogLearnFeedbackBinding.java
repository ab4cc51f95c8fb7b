/*
 * Binds the dialog_learn_feedback layout, whose root is a FrameLayout, exposing two TextViews
 * named skipButton and submitButton, an EditText and a title TextView. Both inflate overloads
 * finish in bind, which either returns a binding with all four fields set or throws a
 * NullPointerException naming the first missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class DialogLearnFeedbackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as TextView, not Button, so only TextView methods are available without a cast.
   */
  @NonNull
  public final TextView skipButton;

  @NonNull
  public final TextView submitButton;

  @NonNull
  public final EditText suggestionEditText;

  @NonNull
  public final TextView titleTextView;

  private DialogLearnFeedbackBinding(@NonNull FrameLayout rootView, @NonNull TextView skipButton,
      @NonNull TextView submitButton, @NonNull EditText suggestionEditText,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.skipButton = skipButton;
    this.submitButton = submitButton;
    this.suggestionEditText = suggestionEditText;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLearnFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLearnFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below rather than to the inflater.
    View root = inflater.inflate(R.layout.dialog_learn_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLearnFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run skipButton, submitButton, suggestionEditText, titleTextView; if only
    // titleTextView is absent, the three earlier ones are found and id is R.id.titleTextView at
    // the break.
    missingId: {
      id = R.id.skipButton;
      TextView skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.submitButton;
      TextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.suggestionEditText;
      EditText suggestionEditText = ViewBindings.findChildViewById(rootView, id);
      if (suggestionEditText == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // Casts to FrameLayout; a layout with another root type throws ClassCastException.
      return new DialogLearnFeedbackBinding((FrameLayout) rootView, skipButton, submitButton,
          suggestionEditText, titleTextView);
    }
    // The message is built from the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
