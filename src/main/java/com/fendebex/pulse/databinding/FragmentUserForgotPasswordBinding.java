/*
 * View binding for the forgot-password layout. It holds the root ConstraintLayout, the email field
 * and its input layout, a loading submit button, a title, and a nested binding for the included
 * black toolbar. inflate creates the layout and hands its root to bind. bind looks up each
 * required child by id in a fixed order. If any child is absent, bind throws a
 * NullPointerException naming that id, and no binding is built.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

public final class FragmentUserForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final LoadingButton submitPasswordButton;

  @NonNull
  public final TextView title;

  /**
   * A nested binding built from the included toolbar's root view, not a plain view reference.
   */
  @NonNull
  public final ToolbarBlackBinding toolbarLayout;

  private FragmentUserForgotPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailEdit, @NonNull TextInputLayout inputLayoutEmail,
      @NonNull LoadingButton submitPasswordButton, @NonNull TextView title,
      @NonNull ToolbarBlackBinding toolbarLayout) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.inputLayoutEmail = inputLayoutEmail;
    this.submitPasswordButton = submitPasswordButton;
    this.title = title;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attachToParent false, so the layout's own root is
    // returned rather than parent, and bind receives the correct view.
    View root = inflater.inflate(R.layout.fragment_user_forgot_password, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserForgotPasswordBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so the error after the block names the first view
    // that was not found.
    int id;
    // A break leaves this labeled block and skips the return, so control reaches the throw below.
    missingId: {
      id = R.id.emailEdit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout inputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.submitPasswordButton;
      LoadingButton submitPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (submitPasswordButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // The toolbar is found as a plain View and then wrapped by ToolbarBlackBinding.bind.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBlackBinding binding_toolbarLayout = ToolbarBlackBinding.bind(toolbarLayout);

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentUserForgotPasswordBinding((ConstraintLayout) rootView, emailEdit,
          inputLayoutEmail, submitPasswordButton, title, binding_toolbarLayout);
    }
    // getResourceName turns the numeric id into a readable package:type/name string for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
