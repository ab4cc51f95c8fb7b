/*
 * Binds the connection error layout, a message text view and a retry button, found by id under a
 * RelativeLayout root. inflate builds the tree and hands it to bind, which throws a
 * NullPointerException naming the first id it could not find. The rlConnectionError field is not
 * looked up; it is the root cast, so it and getRoot return the same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutConnectionErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView errorMsgTextView;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final RelativeLayout rlConnectionError;

  private LayoutConnectionErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView errorMsgTextView, @NonNull Button retryButton,
      @NonNull RelativeLayout rlConnectionError) {
    this.rootView = rootView;
    this.errorMsgTextView = errorMsgTextView;
    this.retryButton = retryButton;
    this.rlConnectionError = rlConnectionError;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutConnectionErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout params during inflation. Attaching happens afterwards
   * through addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static LayoutConnectionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_connection_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutConnectionErrorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.errorMsgTextView;
      TextView errorMsgTextView = ViewBindings.findChildViewById(rootView, id);
      if (errorMsgTextView == null) {
        break missingId;
      }

      id = R.id.retryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // No lookup here: the root doubles as rlConnectionError, so this step cannot fail on a
      // missing child, only on a root that is not a RelativeLayout.
      RelativeLayout rlConnectionError = (RelativeLayout) rootView;

      return new LayoutConnectionErrorBinding((RelativeLayout) rootView, errorMsgTextView,
          retryButton, rlConnectionError);
    }
    // Reached only through a break, so id names the missing view. For example, if the message view
    // was found but the button was not, id holds R.id.retryButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
