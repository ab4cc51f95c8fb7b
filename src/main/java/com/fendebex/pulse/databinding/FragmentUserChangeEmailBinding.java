/*
 * Holds the six required views of the change-email layout, among them the EditText emailEdit, the
 * ImageButton eraseButton and a MaterialProgressBar. Inflating always produces the layout root
 * first and passes it to bind. bind resolves every child by id and throws NullPointerException
 * naming the first one not found, so a returned binding has every field set. Callers read and
 * change the views through these fields, and the binding keeps no other state.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class FragmentUserChangeEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final ImageButton eraseButton;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RelativeLayout inputLayoutEmail;

  @NonNull
  public final MaterialProgressBar progressBar;

  @NonNull
  public final View viewShadow;

  private FragmentUserChangeEmailBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText emailEdit, @NonNull ImageButton eraseButton,
      @NonNull HeaderView headerView, @NonNull RelativeLayout inputLayoutEmail,
      @NonNull MaterialProgressBar progressBar, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.eraseButton = eraseButton;
    this.headerView = headerView;
    this.inputLayoutEmail = inputLayoutEmail;
    this.progressBar = progressBar;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller must add the returned root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated layout, which is what bind expects, and addView
    // then attaches it. If attachToParent is true and parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_user_change_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserChangeEmailBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Each id is assigned before its lookup so the break leaves the failing id in place. Checks
      // run in this order, so a layout missing both eraseButton and progressBar reports
      // eraseButton.
      id = R.id.emailEdit;
      EditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.eraseButton;
      ImageButton eraseButton = ViewBindings.findChildViewById(rootView, id);
      if (eraseButton == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // The id's entry name is input_layout_email, while the field is inputLayoutEmail, so an
      // error for this view shows the entry name.
      id = R.id.input_layout_email;
      RelativeLayout inputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // A view with this id of another type throws ClassCastException at this assignment instead
      // of the missing-view error.
      MaterialProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast only once every lookup has succeeded; a root of another type throws
      // ClassCastException.
      return new FragmentUserChangeEmailBinding((ConstraintLayout) rootView, emailEdit, eraseButton,
          headerView, inputLayoutEmail, progressBar, viewShadow);
    }
    // The name resolves as package:id/entry, so the message is the fixed prefix followed by, for
    // example, a name ending in id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
