/*
 * View binding for the body of the login screen. It holds the email and password fields with their
 * input layouts, the login loading button, the forget, sign-up, skip-for-now and Google sign-in
 * buttons, a separator, the "or" text, and a welcome title. bind checks 13 required children in a
 * fixed order and builds the binding only when all are present. If one is absent, it throws a
 * NullPointerException naming the first id not found, checked in that order. The same class is
 * also used as the nested loginContent of FragmentUserLoginBinding.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

public final class FragmentUserLoginContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final MaterialButton forgetButton;

  @NonNull
  public final MaterialButton googleSignInBtnFrame;

  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final LoadingButton loginButton;

  /**
   * A child ConstraintLayout found by its own id, separate from rootView.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final TextInputEditText passwordEdit;

  /**
   * Held as a plain View because the layout uses it only as a divider widget.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final MaterialButton signUpTextButton;

  @NonNull
  public final MaterialButton skipForNowButton;

  @NonNull
  public final AppCompatTextView tvOr;

  @NonNull
  public final TextView welcomeBackText;

  private FragmentUserLoginContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailEdit, @NonNull MaterialButton forgetButton,
      @NonNull MaterialButton googleSignInBtnFrame, @NonNull TextInputLayout inputLayoutEmail,
      @NonNull TextInputLayout inputLayoutPassword, @NonNull LoadingButton loginButton,
      @NonNull ConstraintLayout parentLayout, @NonNull TextInputEditText passwordEdit,
      @NonNull View separator, @NonNull MaterialButton signUpTextButton,
      @NonNull MaterialButton skipForNowButton, @NonNull AppCompatTextView tvOr,
      @NonNull TextView welcomeBackText) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.forgetButton = forgetButton;
    this.googleSignInBtnFrame = googleSignInBtnFrame;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutPassword = inputLayoutPassword;
    this.loginButton = loginButton;
    this.parentLayout = parentLayout;
    this.passwordEdit = passwordEdit;
    this.separator = separator;
    this.signUpTextButton = signUpTextButton;
    this.skipForNowButton = skipForNowButton;
    this.tvOr = tvOr;
    this.welcomeBackText = welcomeBackText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLoginContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLoginContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached, so the returned view is the layout root even when a parent
    // is given.
    View root = inflater.inflate(R.layout.fragment_user_login_content, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLoginContentBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds exactly the id that failed.
    int id;
    missingId: {
      // Checks run in field order. For example, if both forgetButton and tvOr are absent, the
      // error names forgetButton.
      id = R.id.emailEdit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.forgetButton;
      MaterialButton forgetButton = ViewBindings.findChildViewById(rootView, id);
      if (forgetButton == null) {
        break missingId;
      }

      id = R.id.googleSignInBtnFrame;
      MaterialButton googleSignInBtnFrame = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInBtnFrame == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout inputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.input_layout_password;
      TextInputLayout inputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.loginButton;
      // LoadingButton comes from an external library; the lookup only checks that the id exists,
      // and the assignment relies on the view being that type.
      LoadingButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.parentLayout;
      ConstraintLayout parentLayout = ViewBindings.findChildViewById(rootView, id);
      if (parentLayout == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.separator;
      // Any View type is accepted here, so only a missing id can fail this check.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.signUpTextButton;
      MaterialButton signUpTextButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpTextButton == null) {
        break missingId;
      }

      id = R.id.skip_for_now_button;
      MaterialButton skipForNowButton = ViewBindings.findChildViewById(rootView, id);
      if (skipForNowButton == null) {
        break missingId;
      }

      id = R.id.tvOr;
      AppCompatTextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      // The last check; past it, all 13 children are known to be non-null.
      id = R.id.welcomeBackText;
      TextView welcomeBackText = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new FragmentUserLoginContentBinding((ConstraintLayout) rootView, emailEdit,
          forgetButton, googleSignInBtnFrame, inputLayoutEmail, inputLayoutPassword, loginButton,
          parentLayout, passwordEdit, separator, signUpTextButton, skipForNowButton, tvOr,
          welcomeBackText);
    }
    // The error path is reached only through a break, never by falling out of the block after a
    // successful lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
