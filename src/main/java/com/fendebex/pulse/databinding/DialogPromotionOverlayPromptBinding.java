/*
 * Gives typed access to the promotion overlay prompt: title, subtitle and body texts, two buttons,
 * and two included layouts, an image frame and a counter, each wrapped in its own binding. bind
 * checks seven ids in order, binds each included layout as soon as it is found, and builds the
 * result only when all succeed.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

/**
 * A view binding for layout resource R.layout.dialog_promotion_overlay_prompt.
 */
public final class DialogPromotionOverlayPromptBinding implements ViewBinding {
  /**
   * The root view that this binding is associated with.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The following views have IDs defined in the layout file.
   */
  @NonNull
  public final TextView bodyTextView;

  @NonNull
  public final Button ctaButton1;

  @NonNull
  public final Button ctaButton2;

  @NonNull
  public final SbGradientFrameImageViewBinding include2;

  @NonNull
  public final TextView subtitleTextView;

  @NonNull
  public final CounterViewBinding timerView;

  @NonNull
  public final AppCompatTextView titleTextView;

  /**
   * include2 and timerView arrive as child bindings, so callers reach the counter's inner views
   * through timerView rather than through this class.
   */
  private DialogPromotionOverlayPromptBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bodyTextView, @NonNull Button ctaButton1, @NonNull Button ctaButton2,
      @NonNull SbGradientFrameImageViewBinding include2, @NonNull TextView subtitleTextView,
      @NonNull CounterViewBinding timerView, @NonNull AppCompatTextView titleTextView) {
    this.rootView = rootView;
    this.bodyTextView = bodyTextView;
    this.ctaButton1 = ctaButton1;
    this.ctaButton2 = ctaButton2;
    this.include2 = include2;
    this.subtitleTextView = subtitleTextView;
    this.timerView = timerView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPromotionOverlayPromptBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPromotionOverlayPromptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching, when asked for, happens through addView below rather than in the inflater, so a
    // true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_promotion_overlay_prompt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPromotionOverlayPromptBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bodyTextView;
      TextView bodyTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyTextView == null) {
        break missingId;
      }

      id = R.id.ctaButton1;
      Button ctaButton1 = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton1 == null) {
        break missingId;
      }

      id = R.id.ctaButton2;
      Button ctaButton2 = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton2 == null) {
        break missingId;
      }

      id = R.id.include2;
      View include2 = ViewBindings.findChildViewById(rootView, id);
      if (include2 == null) {
        break missingId;
      }
      // A missing view inside the included frame throws from SbGradientFrameImageViewBinding.bind
      // here, before subtitleTextView, timerView and titleTextView are checked.
      SbGradientFrameImageViewBinding binding_include2 = SbGradientFrameImageViewBinding.bind(include2);

      id = R.id.subtitleTextView;
      TextView subtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTextView == null) {
        break missingId;
      }

      id = R.id.timerView;
      View timerView = ViewBindings.findChildViewById(rootView, id);
      if (timerView == null) {
        break missingId;
      }
      // Likewise, CounterViewBinding.bind may throw for its own missing views; titleTextView is
      // looked up only after it returns.
      CounterViewBinding binding_timerView = CounterViewBinding.bind(timerView);

      id = R.id.titleTextView;
      // Declared as AppCompatTextView, so the view under this id must be one, or the cast inside
      // the lookup throws ClassCastException.
      AppCompatTextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new DialogPromotionOverlayPromptBinding((ConstraintLayout) rootView, bodyTextView,
          ctaButton1, ctaButton2, binding_include2, subtitleTextView, binding_timerView,
          titleTextView);
    }
    // Only a break reaches here. If ctaButton2 is missing, id holds R.id.ctaButton2 and no later
    // lookup or included binding runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
