/*
 * Holds typed references into the layout_alert_dialog_with_icon_title_button layout: a confirm
 * button, an icon, title and subtitle texts, and the root ConstraintLayout, which also serves as
 * clLayoutBg. Callers either inflate through the overloads or pass an existing view to bind. bind
 * finds four children by id and fails with an exception naming the first one it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class LayoutAlertDialogWithIconTitleButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDialogConfirm;

  /**
   * The same object as the root returned by getRoot; bind fills it from the root itself, not from
   * a lookup.
   */
  @NonNull
  public final ConstraintLayout clLayoutBg;

  @NonNull
  public final ImageView ivAction;

  @NonNull
  public final AppCompatTextView tvSubTitle;

  @NonNull
  public final AppCompatTextView tvTitle;

  private LayoutAlertDialogWithIconTitleButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnDialogConfirm, @NonNull ConstraintLayout clLayoutBg,
      @NonNull ImageView ivAction, @NonNull AppCompatTextView tvSubTitle,
      @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.btnDialogConfirm = btnDialogConfirm;
    this.clLayoutBg = clLayoutBg;
    this.ivAction = ivAction;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAlertDialogWithIconTitleButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAlertDialogWithIconTitleButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so bind receives the dialog view rather than the parent.
    View root = inflater.inflate(R.layout.layout_alert_dialog_with_icon_title_button, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAlertDialogWithIconTitleButtonBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block with id left on the missing view, skipping the
    // return.
    missingId: {
      id = R.id.btn_dialog_confirm;
      Button btnDialogConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogConfirm == null) {
        break missingId;
      }

      // The root is taken as clLayoutBg with no lookup; a root that is not a ConstraintLayout
      // throws ClassCastException here, after the button was already found.
      ConstraintLayout clLayoutBg = (ConstraintLayout) rootView;

      // Ids must match the layout exactly, including its mix of camelCase and underscore names.
      id = R.id.ivAction;
      ImageView ivAction = ViewBindings.findChildViewById(rootView, id);
      if (ivAction == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      AppCompatTextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the root is passed both as rootView and as
      // clLayoutBg.
      return new LayoutAlertDialogWithIconTitleButtonBinding((ConstraintLayout) rootView,
          btnDialogConfirm, clLayoutBg, ivAction, tvSubTitle, tvTitle);
    }
    // Turns the id of the first failed lookup into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
