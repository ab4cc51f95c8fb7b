/*
 * Gives typed access to the password-change layout's header, reset button and shadow view. The
 * inflate overloads build the view tree and hand its root to bind, or bind can be called on a root
 * inflated elsewhere. bind looks up each child in turn and throws on the first one absent, so a
 * returned instance always has all three.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentUserChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final Button resetButton;

  @NonNull
  public final View viewShadow;

  private FragmentUserChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderView headerView, @NonNull Button resetButton, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.resetButton = resetButton;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the root take layout parameters from it, while the false flag keeps
    // it detached until the check below.
    View root = inflater.inflate(R.layout.fragment_user_change_password, parent, false);
    if (attachToParent) {
      // With attachToParent true the parent must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserChangePasswordBinding bind(@NonNull View rootView) {
    // On the first missing view, id still holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.resetButton;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Because of this cast, a root that is not a ConstraintLayout fails with ClassCastException
      // even when all children exist.
      return new FragmentUserChangePasswordBinding((ConstraintLayout) rootView, headerView,
          resetButton, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without the reset button passes the header check and leaves id at
    // R.id.resetButton, so the message carries that entry's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
