/*
 * Gives typed access to the views of the popup_auto_tracking layout: a FrameLayout root holding
 * two image views, three text views and a TealSwitchCompat. inflate creates the views, attaches
 * them to a parent only when asked, and ends in bind. bind looks up the six ids one after another
 * and returns an instance only when every one is present, so the public fields are never null; the
 * first absent id is reported through NullPointerException.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class PopupAutoTrackingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView arrowUp;

  @NonNull
  public final ImageView closePopup;

  @NonNull
  public final TextView description;

  /**
   * Typed as TealSwitchCompat, so a view of another class carrying R.id.switch_button fails the
   * assignment in bind with ClassCastException.
   */
  @NonNull
  public final TealSwitchCompat switchButton;

  @NonNull
  public final TextView switchTitle;

  @NonNull
  public final TextView title;

  private PopupAutoTrackingBinding(@NonNull FrameLayout rootView, @NonNull ImageView arrowUp,
      @NonNull ImageView closePopup, @NonNull TextView description,
      @NonNull TealSwitchCompat switchButton, @NonNull TextView switchTitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.arrowUp = arrowUp;
    this.closePopup = closePopup;
    this.description = description;
    this.switchButton = switchButton;
    this.switchTitle = switchTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAutoTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAutoTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; when attachToParent is true it must be
    // non-null for addView below.
    View root = inflater.inflate(R.layout.popup_auto_tracking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAutoTrackingBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      id = R.id.arrow_up;
      ImageView arrowUp = ViewBindings.findChildViewById(rootView, id);
      if (arrowUp == null) {
        break missingId;
      }

      id = R.id.close_popup;
      ImageView closePopup = ViewBindings.findChildViewById(rootView, id);
      if (closePopup == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      // A view with this id of another class fails here with ClassCastException instead of the
      // missing-view exception.
      id = R.id.switch_button;
      TealSwitchCompat switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.switch_title;
      TextView switchTitle = ViewBindings.findChildViewById(rootView, id);
      if (switchTitle == null) {
        break missingId;
      }

      // Checked last, so it is reported only when the five views before it were all found.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException when the root is not a FrameLayout.
      return new PopupAutoTrackingBinding((FrameLayout) rootView, arrowUp, closePopup, description,
          switchButton, switchTitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
