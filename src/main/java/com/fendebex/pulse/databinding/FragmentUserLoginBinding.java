/*
 * View binding for the login screen. It wraps a root LinearLayout that holds two included layouts:
 * the login content and the black toolbar. bind finds each included root by id and wraps it in its
 * own binding class, so callers reach inner views through loginContent and toolbarLayout. Any
 * absent included root stops bind with a NullPointerException naming that id.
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

public final class FragmentUserLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentUserLoginContentBinding loginContent;

  @NonNull
  public final ToolbarBlackBinding toolbarLayout;

  private FragmentUserLoginBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentUserLoginContentBinding loginContent,
      @NonNull ToolbarBlackBinding toolbarLayout) {
    this.rootView = rootView;
    this.loginContent = loginContent;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and attached by hand afterwards, so bind always receives the
    // layout root.
    View root = inflater.inflate(R.layout.fragment_user_login, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLoginBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps from here to the error path at the end with id still set.
    missingId: {
      id = R.id.login_content;
      View loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }
      // The content binding is built before the toolbar is checked. Its own required-view checks
      // run first.
      FragmentUserLoginContentBinding binding_loginContent = FragmentUserLoginContentBinding.bind(loginContent);

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      ToolbarBlackBinding binding_toolbarLayout = ToolbarBlackBinding.bind(toolbarLayout);

      // The root must be a LinearLayout, or this cast throws.
      return new FragmentUserLoginBinding((LinearLayout) rootView, binding_loginContent,
          binding_toolbarLayout);
    }
    // Reports the id left in id, which is the id of the first lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
