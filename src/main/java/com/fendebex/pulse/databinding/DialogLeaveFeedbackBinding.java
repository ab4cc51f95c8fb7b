/*
 * Binds the dialog_leave_feedback layout, a ScrollView root holding two Buttons, an emoji text
 * view, two TextViews and a header ImageView. Both inflate overloads produce the tree and pass it
 * to bind, which is also the entry point for a view inflated elsewhere. bind resolves all six
 * children by id in a fixed order and hands them to the private constructor, so every public field
 * is non-null once a binding exists and stays fixed afterwards.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class DialogLeaveFeedbackBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button appFeedbackButton;

  @NonNull
  public final Button appFeedbackContactUsButton;

  /**
   * The only field typed as EmojiAppCompatTextView; reading it as a plain TextView also works
   * since that type extends TextView.
   */
  @NonNull
  public final EmojiAppCompatTextView appFeedbackThankYouEmojiTextView;

  @NonNull
  public final TextView appFeedbackTitleSubTextTextView;

  @NonNull
  public final ImageView imgvAppFeedbackHeader;

  @NonNull
  public final TextView txtAppFeedbackTitle;

  private DialogLeaveFeedbackBinding(@NonNull ScrollView rootView,
      @NonNull Button appFeedbackButton, @NonNull Button appFeedbackContactUsButton,
      @NonNull EmojiAppCompatTextView appFeedbackThankYouEmojiTextView,
      @NonNull TextView appFeedbackTitleSubTextTextView, @NonNull ImageView imgvAppFeedbackHeader,
      @NonNull TextView txtAppFeedbackTitle) {
    this.rootView = rootView;
    this.appFeedbackButton = appFeedbackButton;
    this.appFeedbackContactUsButton = appFeedbackContactUsButton;
    this.appFeedbackThankYouEmojiTextView = appFeedbackThankYouEmojiTextView;
    this.appFeedbackTitleSubTextTextView = appFeedbackTitleSubTextTextView;
    this.imgvAppFeedbackHeader = imgvAppFeedbackHeader;
    this.txtAppFeedbackTitle = txtAppFeedbackTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLeaveFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLeaveFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; the explicit addView below attaches, so attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.dialog_leave_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLeaveFeedbackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups, each setting id before the search; the first null breaks with that id. If
    // appFeedbackContactUsButton is missing, appFeedbackButton is found, the second check breaks,
    // and the remaining four ids are never searched.
    missingId: {
      id = R.id.appFeedbackButton;
      Button appFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackButton == null) {
        break missingId;
      }

      id = R.id.appFeedbackContactUsButton;
      Button appFeedbackContactUsButton = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackContactUsButton == null) {
        break missingId;
      }

      id = R.id.appFeedbackThankYouEmojiTextView;
      EmojiAppCompatTextView appFeedbackThankYouEmojiTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackThankYouEmojiTextView == null) {
        break missingId;
      }

      id = R.id.appFeedbackTitleSubTextTextView;
      TextView appFeedbackTitleSubTextTextView = ViewBindings.findChildViewById(rootView, id);
      if (appFeedbackTitleSubTextTextView == null) {
        break missingId;
      }

      id = R.id.imgvAppFeedbackHeader;
      ImageView imgvAppFeedbackHeader = ViewBindings.findChildViewById(rootView, id);
      if (imgvAppFeedbackHeader == null) {
        break missingId;
      }

      id = R.id.txtAppFeedbackTitle;
      TextView txtAppFeedbackTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtAppFeedbackTitle == null) {
        break missingId;
      }

      // All six locals are non-null here; the root cast requires a ScrollView.
      return new DialogLeaveFeedbackBinding((ScrollView) rootView, appFeedbackButton,
          appFeedbackContactUsButton, appFeedbackThankYouEmojiTextView,
          appFeedbackTitleSubTextTextView, imgvAppFeedbackHeader, txtAppFeedbackTitle);
    }
    // Converts the leftover id into package:type/entry form, so the example above gives a message
    // ending in id/appFeedbackContactUsButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
