/*
 * Binds the layout for a user who is not connected: a RelativeLayout root with login and sign-up
 * buttons and an included toolbar. bind resolves the two buttons, then finds the toolbar's view
 * and wraps it in ToolbarBlackBinding. Callers reach the toolbar's views through toolbarLayout. A
 * missing id stops the lookup and is reported by its resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentUserNotConnectedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button goToLoginButton;

  @NonNull
  public final Button goToSignUpButton;

  /**
   * Nested binding for the included toolbar, built from the view with id toolbar_layout rather
   * than held as a single widget.
   */
  @NonNull
  public final ToolbarBlackBinding toolbarLayout;

  private FragmentUserNotConnectedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button goToLoginButton, @NonNull Button goToSignUpButton,
      @NonNull ToolbarBlackBinding toolbarLayout) {
    this.rootView = rootView;
    this.goToLoginButton = goToLoginButton;
    this.goToSignUpButton = goToSignUpButton;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserNotConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserNotConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not the parent, is returned. Attaching happens
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_user_not_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserNotConnectedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.goToLoginButton;
      Button goToLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (goToLoginButton == null) {
        break missingId;
      }

      id = R.id.goToSignUpButton;
      Button goToSignUpButton = ViewBindings.findChildViewById(rootView, id);
      if (goToSignUpButton == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Found as a plain View and handed to ToolbarBlackBinding.bind. The null check here covers
      // only the included view itself, not the views inside it.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBlackBinding binding_toolbarLayout = ToolbarBlackBinding.bind(toolbarLayout);

      // rootView must be a RelativeLayout for this cast to succeed.
      return new FragmentUserNotConnectedBinding((RelativeLayout) rootView, goToLoginButton,
          goToSignUpButton, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
