/*
 * Binds the activity_prompt layout. The container FrameLayout is looked up directly, while the
 * buttonsControlPrompt view is wrapped in its own LayoutButtonsControlPromptBinding. bind resolves
 * both in order and constructs the binding only when both are found. Callers reach the buttons
 * through that nested binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ActivityPromptBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a second binding object wrapping the view found under R.id.buttonsControlPrompt, not a
   * view itself.
   */
  @NonNull
  public final LayoutButtonsControlPromptBinding buttonsControlPrompt;

  @NonNull
  public final FrameLayout container;

  private ActivityPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull LayoutButtonsControlPromptBinding buttonsControlPrompt,
      @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.buttonsControlPrompt = buttonsControlPrompt;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPromptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is inflated detached and added to parent only when attachToParent is true, which
   * requires a non-null parent.
   */
  @NonNull
  public static ActivityPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPromptBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.buttonsControlPrompt;
      // The view is fetched as a plain View because it is handed to the nested binding's bind, not
      // stored directly.
      View buttonsControlPrompt = ViewBindings.findChildViewById(rootView, id);
      if (buttonsControlPrompt == null) {
        break missingId;
      }
      // This nested bind runs before container is looked up, outside any try, so any exception it
      // throws leaves this method directly and is not turned into this class's missing-view
      // message.
      LayoutButtonsControlPromptBinding binding_buttonsControlPrompt = LayoutButtonsControlPromptBinding.bind(buttonsControlPrompt);

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ActivityPromptBinding((ConstraintLayout) rootView, binding_buttonsControlPrompt,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
