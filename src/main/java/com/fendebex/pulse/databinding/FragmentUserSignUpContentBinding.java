/*
 * Holds typed references to the sign-up form: name, email and password fields with their
 * TextInputLayout wrappers, a loading sign-up button, Google, login and skip buttons, and several
 * texts. bind looks up fifteen children of a ConstraintLayout root in a fixed order and constructs
 * the binding only if every one exists. The first missing id is turned into its resource name and
 * thrown. The same bind serves direct inflation and FragmentUserSignUpBinding, which binds this
 * layout as its included content.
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

public final class FragmentUserSignUpContentBinding implements ViewBinding {
  /**
   * Root of the form; parentLayout is a different ConstraintLayout found among the root's
   * descendants, not this root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Edit fields and their TextInputLayout wrappers are held as separate references, and each of
   * the pair is looked up by its own id.
   */
  @NonNull
  public final TextInputEditText emailEdit;

  @NonNull
  public final MaterialButton googleSignUpBtnFrame;

  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final TextView joinUsTextView;

  @NonNull
  public final MaterialButton loginTextButton;

  @NonNull
  public final TextInputEditText nameEdit;

  @NonNull
  public final ConstraintLayout parentLayout;

  @NonNull
  public final TextInputEditText passwordEdit;

  /**
   * Typed as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final LoadingButton signUpButton;

  @NonNull
  public final MaterialButton skipForNowButton;

  @NonNull
  public final TextView termsTextView;

  @NonNull
  public final AppCompatTextView tvOr;

  /**
   * Only stores references. All lookups and null checks happen in bind, its only caller here since
   * the constructor is private.
   */
  private FragmentUserSignUpContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText emailEdit, @NonNull MaterialButton googleSignUpBtnFrame,
      @NonNull TextInputLayout inputLayoutEmail, @NonNull TextInputLayout inputLayoutName,
      @NonNull TextInputLayout inputLayoutPassword, @NonNull TextView joinUsTextView,
      @NonNull MaterialButton loginTextButton, @NonNull TextInputEditText nameEdit,
      @NonNull ConstraintLayout parentLayout, @NonNull TextInputEditText passwordEdit,
      @NonNull View separator, @NonNull LoadingButton signUpButton,
      @NonNull MaterialButton skipForNowButton, @NonNull TextView termsTextView,
      @NonNull AppCompatTextView tvOr) {
    this.rootView = rootView;
    this.emailEdit = emailEdit;
    this.googleSignUpBtnFrame = googleSignUpBtnFrame;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutName = inputLayoutName;
    this.inputLayoutPassword = inputLayoutPassword;
    this.joinUsTextView = joinUsTextView;
    this.loginTextButton = loginTextButton;
    this.nameEdit = nameEdit;
    this.parentLayout = parentLayout;
    this.passwordEdit = passwordEdit;
    this.separator = separator;
    this.signUpButton = signUpButton;
    this.skipForNowButton = skipForNowButton;
    this.termsTextView = termsTextView;
    this.tvOr = tvOr;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSignUpContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSignUpContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned root is this layout's own ConstraintLayout;
    // attachToParent true then adds it to parent, which must be non-null.
    View root = inflater.inflate(R.layout.fragment_user_sign_up_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSignUpContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Fifteen lookups run in field order. For example, if emailEdit and googleSignUpBtnFrame are
    // found but input_layout_email is not, the third check breaks out with id equal to
    // R.id.input_layout_email, and later views are never searched.
    missingId: {
      id = R.id.emailEdit;
      TextInputEditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.googleSignUpBtnFrame;
      // The lookup is generic and is cast to the assigned type, so a view with this id of another
      // class fails with ClassCastException instead of being reported as missing.
      MaterialButton googleSignUpBtnFrame = ViewBindings.findChildViewById(rootView, id);
      if (googleSignUpBtnFrame == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout inputLayoutEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.input_layout_password;
      TextInputLayout inputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.joinUsTextView;
      TextView joinUsTextView = ViewBindings.findChildViewById(rootView, id);
      if (joinUsTextView == null) {
        break missingId;
      }

      id = R.id.loginTextButton;
      MaterialButton loginTextButton = ViewBindings.findChildViewById(rootView, id);
      if (loginTextButton == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      TextInputEditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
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
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.signUpButton;
      LoadingButton signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      // The id uses underscores while the field uses camel case; the exception message names the
      // id form.
      id = R.id.skip_for_now_button;
      MaterialButton skipForNowButton = ViewBindings.findChildViewById(rootView, id);
      if (skipForNowButton == null) {
        break missingId;
      }

      id = R.id.termsTextView;
      TextView termsTextView = ViewBindings.findChildViewById(rootView, id);
      if (termsTextView == null) {
        break missingId;
      }

      id = R.id.tvOr;
      AppCompatTextView tvOr = ViewBindings.findChildViewById(rootView, id);
      if (tvOr == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; if it is not,
      // ClassCastException is thrown even though every child was found.
      return new FragmentUserSignUpContentBinding((ConstraintLayout) rootView, emailEdit,
          googleSignUpBtnFrame, inputLayoutEmail, inputLayoutName, inputLayoutPassword,
          joinUsTextView, loginTextButton, nameEdit, parentLayout, passwordEdit, separator,
          signUpButton, skipForNowButton, termsTextView, tvOr);
    }
    // Reached only through a break, so id names the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
