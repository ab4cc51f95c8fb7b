/*
 * Binds the dialog_in_app_review layout, whose root is a NestedScrollView, exposing its two
 * MaterialButtons, an ImageView and two text views as final fields. The inflate overloads build
 * the tree and pass it to bind. bind resolves every child by id before the constructor runs, so a
 * binding either exists with all five references set or is never created.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogInAppReviewBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnNoThanks;

  @NonNull
  public final MaterialButton btnSendLove;

  @NonNull
  public final ImageView ivInAppInReviewCover;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogInAppReviewBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnNoThanks, @NonNull MaterialButton btnSendLove,
      @NonNull ImageView ivInAppInReviewCover, @NonNull AppCompatTextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnNoThanks = btnNoThanks;
    this.btnSendLove = btnSendLove;
    this.ivInAppInReviewCover = ivInAppInReviewCover;
    this.tvDescription = tvDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInAppReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogInAppReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind runs on the same view whichever way attachToParent
    // is set; with attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_in_app_review, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInAppReviewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Five lookups run in field order; the first null breaks out with id still holding its id. For
    // example, if btnNoThanks and btnSendLove exist but ivInAppInReviewCover does not, the third
    // check breaks and tvDescription and tvTitle are never searched.
    missingId: {
      id = R.id.btnNoThanks;
      MaterialButton btnNoThanks = ViewBindings.findChildViewById(rootView, id);
      if (btnNoThanks == null) {
        break missingId;
      }

      id = R.id.btnSendLove;
      MaterialButton btnSendLove = ViewBindings.findChildViewById(rootView, id);
      if (btnSendLove == null) {
        break missingId;
      }

      id = R.id.ivInAppInReviewCover;
      ImageView ivInAppInReviewCover = ViewBindings.findChildViewById(rootView, id);
      if (ivInAppInReviewCover == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      AppCompatTextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Success path only: every local here is non-null, matching the constructor's @NonNull
      // parameters.
      return new DialogInAppReviewBinding((NestedScrollView) rootView, btnNoThanks, btnSendLove,
          ivInAppInReviewCover, tvDescription, tvTitle);
    }
    // Turns the numeric id left by the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
