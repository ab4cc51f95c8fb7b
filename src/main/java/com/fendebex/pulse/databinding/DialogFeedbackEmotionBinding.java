/*
 * Binds the dialog_feedback_emotion layout, a LinearLayout root holding two parallel groups, happy
 * and unhappy, each made of an emoji text view, a plain TextView and a LinearLayout. Callers get
 * an instance from either inflate overload or from bind on an already inflated view. All three
 * paths end in bind, which resolves the six children once so later code can reach them as fields
 * without repeated lookups. The fields are final and set only in the private constructor, so the
 * references never change for the life of the binding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class DialogFeedbackEmotionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiAppCompatTextView appFeedbackHappyEmojiTextView;

  @NonNull
  public final LinearLayout appFeedbackHappyLinearLayout;

  @NonNull
  public final TextView appFeedbackHappyTextView;

  @NonNull
  public final EmojiAppCompatTextView appFeedbackUnhappyEmojiTextView;

  @NonNull
  public final LinearLayout appFeedbackUnhappyLinearLayout;

  @NonNull
  public final TextView appFeedbackUnhappyTextView;

  private DialogFeedbackEmotionBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiAppCompatTextView appFeedbackHappyEmojiTextView,
      @NonNull LinearLayout appFeedbackHappyLinearLayout,
      @NonNull TextView appFeedbackHappyTextView,
      @NonNull EmojiAppCompatTextView appFeedbackUnhappyEmojiTextView,
      @NonNull LinearLayout appFeedbackUnhappyLinearLayout,
      @NonNull TextView appFeedbackUnhappyTextView) {
    this.rootView = rootView;
    this.appFeedbackHappyEmojiTextView = appFeedbackHappyEmojiTextView;
    this.appFeedbackHappyLinearLayout = appFeedbackHappyLinearLayout;
    this.appFeedbackHappyTextView = appFeedbackHappyTextView;
    this.appFeedbackUnhappyEmojiTextView = appFeedbackUnhappyEmojiTextView;
    this.appFeedbackUnhappyLinearLayout = appFeedbackUnhappyLinearLayout;
    this.appFeedbackUnhappyTextView = appFeedbackUnhappyTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFeedbackEmotionBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the view is left detached and gets no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFeedbackEmotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is handed to the inflater only for layout params; attach stays false here so the
    // explicit addView below is the single place the view joins parent.
    View root = inflater.inflate(R.layout.dialog_feedback_emotion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFeedbackEmotionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first, so when a view is missing the break leaves id holding exactly
    // that view's id. Lookups run in this fixed order and stop at the first miss.
    missingId: {
      id = R.id.appFeedbackHappyEmojiTextView;
      EmojiAppCompatTextView appFeedbackHappyEmojiTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackHappyEmojiTextView == null) {
        break missingId;
      }

      id = R.id.appFeedbackHappyLinearLayout;
      LinearLayout appFeedbackHappyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackHappyLinearLayout == null) {
        break missingId;
      }

      id = R.id.appFeedbackHappyTextView;
      TextView appFeedbackHappyTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackHappyTextView == null) {
        break missingId;
      }

      id = R.id.appFeedbackUnhappyEmojiTextView;
      EmojiAppCompatTextView appFeedbackUnhappyEmojiTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackUnhappyEmojiTextView == null) {
        break missingId;
      }

      id = R.id.appFeedbackUnhappyLinearLayout;
      LinearLayout appFeedbackUnhappyLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackUnhappyLinearLayout == null) {
        break missingId;
      }

      id = R.id.appFeedbackUnhappyTextView;
      TextView appFeedbackUnhappyTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackUnhappyTextView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogFeedbackEmotionBinding((LinearLayout) rootView,
          appFeedbackHappyEmojiTextView, appFeedbackHappyLinearLayout, appFeedbackHappyTextView,
          appFeedbackUnhappyEmojiTextView, appFeedbackUnhappyLinearLayout,
          appFeedbackUnhappyTextView);
    }
    // Reached only by a break. getResourceName gives a package:type/entry string, so a missing
    // unhappy text view yields a message ending in id/appFeedbackUnhappyTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
