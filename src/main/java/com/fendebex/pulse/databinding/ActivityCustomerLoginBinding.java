/*
 * Holds references to the views of a screen that carries both a login form and a registration form
 * in one layout. Each form is its own LinearLayout with text inputs, their TextInputLayout
 * wrappers and buttons. Inflation goes through bind, which looks up 18 children of the root
 * FrameLayout by id in alphabetical field order. It then builds the holder or throws, naming the
 * first id it did not find. The fields are final and are set only by the private constructor.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

/**
 * Each instance holds both forms' views at once; the binding itself shows or hides neither form.
 */
public final class ActivityCustomerLoginBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button loginButton;

  /**
   * Each input and its TextInputLayout wrapper are separate fields with separate ids, so either
   * one can be reached without walking the view tree.
   */
  @NonNull
  public final AppCompatEditText loginEmailInput;

  @NonNull
  public final TextInputLayout loginEmailInputLayout;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final AppCompatEditText loginPasswordInput;

  @NonNull
  public final TextInputLayout loginPasswordInputLayout;

  @NonNull
  public final Button registrationCancelButton;

  @NonNull
  public final AppCompatEditText registrationEmailInput;

  @NonNull
  public final TextInputLayout registrationEmailInputLayout;

  @NonNull
  public final AppCompatEditText registrationFirstNameInput;

  @NonNull
  public final TextInputLayout registrationFirstNameInputLayout;

  @NonNull
  public final AppCompatEditText registrationLastNameInput;

  @NonNull
  public final TextInputLayout registrationLastNameInputLayout;

  @NonNull
  public final LinearLayout registrationLayout;

  @NonNull
  public final AppCompatEditText registrationPasswordInput;

  @NonNull
  public final TextInputLayout registrationPasswordInputLayout;

  @NonNull
  public final Button registrationSignUpButton;

  @NonNull
  public final Button signUpButton;

  /**
   * Only bind calls this, after null-checking each child; the constructor itself checks nothing.
   */
  private ActivityCustomerLoginBinding(@NonNull FrameLayout rootView, @NonNull Button loginButton,
      @NonNull AppCompatEditText loginEmailInput, @NonNull TextInputLayout loginEmailInputLayout,
      @NonNull LinearLayout loginLayout, @NonNull AppCompatEditText loginPasswordInput,
      @NonNull TextInputLayout loginPasswordInputLayout,
      @NonNull Button registrationCancelButton,
      @NonNull AppCompatEditText registrationEmailInput,
      @NonNull TextInputLayout registrationEmailInputLayout,
      @NonNull AppCompatEditText registrationFirstNameInput,
      @NonNull TextInputLayout registrationFirstNameInputLayout,
      @NonNull AppCompatEditText registrationLastNameInput,
      @NonNull TextInputLayout registrationLastNameInputLayout,
      @NonNull LinearLayout registrationLayout,
      @NonNull AppCompatEditText registrationPasswordInput,
      @NonNull TextInputLayout registrationPasswordInputLayout,
      @NonNull Button registrationSignUpButton, @NonNull Button signUpButton) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.loginEmailInput = loginEmailInput;
    this.loginEmailInputLayout = loginEmailInputLayout;
    this.loginLayout = loginLayout;
    this.loginPasswordInput = loginPasswordInput;
    this.loginPasswordInputLayout = loginPasswordInputLayout;
    this.registrationCancelButton = registrationCancelButton;
    this.registrationEmailInput = registrationEmailInput;
    this.registrationEmailInputLayout = registrationEmailInputLayout;
    this.registrationFirstNameInput = registrationFirstNameInput;
    this.registrationFirstNameInputLayout = registrationFirstNameInputLayout;
    this.registrationLastNameInput = registrationLastNameInput;
    this.registrationLastNameInputLayout = registrationLastNameInputLayout;
    this.registrationLayout = registrationLayout;
    this.registrationPasswordInput = registrationPasswordInput;
    this.registrationPasswordInputLayout = registrationPasswordInputLayout;
    this.registrationSignUpButton = registrationSignUpButton;
    this.signUpButton = signUpButton;
  }

  /**
   * Returns the FrameLayout that bind was given; it is not one of the 18 looked-up children.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no LayoutParams from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root; the parent, if any,
    // only shapes that root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_customer_login, parent, false);
    // A true attachToParent with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run in alphabetical order of field names and stop at the first absent view. For
   * example, with both login_layout and sign_up_button missing, login_layout is reported.
   */
  @NonNull
  public static ActivityCustomerLoginBinding bind(@NonNull View rootView) {
    // Any missing child leaves the block with its id kept for the error message.
    int id;
    // Only a break leaves this block without returning, so the lines after it serve solely as the
    // missing-view path.
    missingId: {
      id = R.id.login_button;
      // The search covers descendants of rootView, not rootView itself. The variable's type sets
      // the cast, so a view with this id but of another class throws ClassCastException instead of
      // the missing-view error.
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_email_input;
      // The found view must be an AppCompatEditText or a subclass of it; an instance of plain
      // EditText with this id fails the cast at this assignment.
      AppCompatEditText loginEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailInput == null) {
        break missingId;
      }

      id = R.id.login_email_input_layout;
      TextInputLayout loginEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailInputLayout == null) {
        break missingId;
      }

      id = R.id.login_layout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.login_password_input;
      AppCompatEditText loginPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInput == null) {
        break missingId;
      }

      id = R.id.login_password_input_layout;
      TextInputLayout loginPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_cancel_button;
      Button registrationCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationCancelButton == null) {
        break missingId;
      }

      id = R.id.registration_email_input;
      AppCompatEditText registrationEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (registrationEmailInput == null) {
        break missingId;
      }

      id = R.id.registration_email_input_layout;
      TextInputLayout registrationEmailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationEmailInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_first_name_input;
      AppCompatEditText registrationFirstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (registrationFirstNameInput == null) {
        break missingId;
      }

      id = R.id.registration_first_name_input_layout;
      TextInputLayout registrationFirstNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationFirstNameInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_last_name_input;
      AppCompatEditText registrationLastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (registrationLastNameInput == null) {
        break missingId;
      }

      id = R.id.registration_last_name_input_layout;
      TextInputLayout registrationLastNameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationLastNameInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_layout;
      LinearLayout registrationLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationLayout == null) {
        break missingId;
      }

      id = R.id.registration_password_input;
      AppCompatEditText registrationPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (registrationPasswordInput == null) {
        break missingId;
      }

      id = R.id.registration_password_input_layout;
      TextInputLayout registrationPasswordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationPasswordInputLayout == null) {
        break missingId;
      }

      id = R.id.registration_sign_up_button;
      Button registrationSignUpButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationSignUpButton == null) {
        break missingId;
      }

      id = R.id.sign_up_button;
      Button signUpButton = ViewBindings.findChildViewById(rootView, id);
      if (signUpButton == null) {
        break missingId;
      }

      // Reached only after every lookup returned non-null. The root is cast to FrameLayout here,
      // so a layout with another root type throws ClassCastException only after all children were
      // found.
      return new ActivityCustomerLoginBinding((FrameLayout) rootView, loginButton, loginEmailInput,
          loginEmailInputLayout, loginLayout, loginPasswordInput, loginPasswordInputLayout,
          registrationCancelButton, registrationEmailInput, registrationEmailInputLayout,
          registrationFirstNameInput, registrationFirstNameInputLayout, registrationLastNameInput,
          registrationLastNameInputLayout, registrationLayout, registrationPasswordInput,
          registrationPasswordInputLayout, registrationSignUpButton, signUpButton);
    }
    // id still holds the value set just before the failing lookup, for example
    // R.id.login_email_input if that was the first absent view. getResourceName expands it to the
    // full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException, with the missing resource name appended to the message so
    // the failure points at the layout entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
