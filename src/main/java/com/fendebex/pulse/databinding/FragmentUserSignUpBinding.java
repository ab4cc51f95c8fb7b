/*
 * Binds the sign-up screen, a LinearLayout root made of two included layouts: the form content and
 * a toolbar. bind wraps each included view in its own binding, so the form's inputs and buttons
 * are reached through signUpContent rather than directly.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentUserSignUpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentUserSignUpContentBinding signUpContent;

  @NonNull
  public final ToolbarBlackBinding toolbarLayout;

  private FragmentUserSignUpBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentUserSignUpContentBinding signUpContent,
      @NonNull ToolbarBlackBinding toolbarLayout) {
    this.rootView = rootView;
    this.signUpContent = signUpContent;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned root is the layout's own; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserSignUpBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.sign_up_content;
      // Content is bound first. FragmentUserSignUpContentBinding.bind casts this view to
      // ConstraintLayout and requires all fifteen of its own children, so a missing form view
      // throws from there before the toolbar is checked.
      View signUpContent = ViewBindings.findChildViewById(rootView, id);
      if (signUpContent == null) {
        break missingId;
      }
      FragmentUserSignUpContentBinding binding_signUpContent = FragmentUserSignUpContentBinding.bind(signUpContent);

      // Reached only after the content binding succeeded; a missing toolbar reports the resource
      // name of toolbar_layout.
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBlackBinding binding_toolbarLayout = ToolbarBlackBinding.bind(toolbarLayout);

      // The root must be a LinearLayout for this cast to hold.
      return new FragmentUserSignUpBinding((LinearLayout) rootView, binding_signUpContent,
          binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
