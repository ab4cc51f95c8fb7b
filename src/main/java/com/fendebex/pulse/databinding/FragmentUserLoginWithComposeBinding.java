/*
 * View binding for a login layout whose root ConstraintLayout hosts a single ComposeView. bind
 * uses the root view itself as clParent, then requires the loginCompose child. If that child is
 * absent, bind throws a NullPointerException naming its id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentUserLoginWithComposeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, exposed under the layout's own id for that root.
   */
  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final ComposeView loginCompose;

  private FragmentUserLoginWithComposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull ComposeView loginCompose) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.loginCompose = loginCompose;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLoginWithComposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLoginWithComposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached and added to parent by hand, so bind gets the layout root.
    View root = inflater.inflate(R.layout.fragment_user_login_with_compose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLoginWithComposeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from the root by cast rather than by lookup, so it can never be reported missing. A
      // root that is not a ConstraintLayout throws ClassCastException instead.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // The only child that is looked up.
      id = R.id.loginCompose;
      ComposeView loginCompose = ViewBindings.findChildViewById(rootView, id);
      if (loginCompose == null) {
        break missingId;
      }

      return new FragmentUserLoginWithComposeBinding((ConstraintLayout) rootView, clParent,
          loginCompose);
    }
    // Reached only when loginCompose is absent, so the error message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
