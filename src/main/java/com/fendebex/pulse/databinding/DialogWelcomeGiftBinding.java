/*
 * Binds the welcome-gift dialog layout under a NestedScrollView root. It holds a decline
 * MaterialButton, an open AppCompatButton, a cover ImageView, an AppCompatTextView description and
 * a title TextView. The inflate overloads inflate R.layout.dialog_welcome_gift and pass the root
 * to bind. bind looks up the five children in order and builds the binding only when all are
 * present.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class DialogWelcomeGiftBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnDeclineGift;

  /**
   * The lookup assigns straight to this AppCompatButton type, so the view in the layout must be of
   * a compatible class or the assignment throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton btnOpenGift;

  @NonNull
  public final ImageView ivInAppInReviewCover;

  @NonNull
  public final AppCompatTextView tvDescription;

  @NonNull
  public final TextView tvTitle;

  private DialogWelcomeGiftBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton btnDeclineGift, @NonNull AppCompatButton btnOpenGift,
      @NonNull ImageView ivInAppInReviewCover, @NonNull AppCompatTextView tvDescription,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDeclineGift = btnDeclineGift;
    this.btnOpenGift = btnOpenGift;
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
  public static DialogWelcomeGiftBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so no layout params are built from the root's XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWelcomeGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the NestedScrollView root, not the parent, reaches bind; a non-null
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_welcome_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWelcomeGiftBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block to report its ID.
    int id;
    // Lookups run btnDeclineGift, btnOpenGift, ivInAppInReviewCover, tvDescription, tvTitle. With
    // btnOpenGift and tvTitle both missing, only btnOpenGift is named.
    missingId: {
      id = R.id.btnDeclineGift;
      MaterialButton btnDeclineGift = ViewBindings.findChildViewById(rootView, id);
      if (btnDeclineGift == null) {
        break missingId;
      }

      id = R.id.btnOpenGift;
      AppCompatButton btnOpenGift = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenGift == null) {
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

      // The cast throws ClassCastException if the layout root is not a NestedScrollView.
      return new DialogWelcomeGiftBinding((NestedScrollView) rootView, btnDeclineGift, btnOpenGift,
          ivInAppInReviewCover, tvDescription, tvTitle);
    }
    // The message carries the resource name of the first missing view, not its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
