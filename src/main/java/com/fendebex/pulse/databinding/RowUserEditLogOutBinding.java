/*
 * Gives typed access to the row_user_edit_log_out layout: a ConstraintLayout root holding one
 * required button. inflate builds the view and passes its root to bind, which throws if the button
 * is not found, so a binding always holds a non-null logOutButton.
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

public final class RowUserEditLogOutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button logOutButton;

  private RowUserEditLogOutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button logOutButton) {
    this.rootView = rootView;
    this.logOutButton = logOutButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserEditLogOutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserEditLogOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is called with attachToParent false and the view is added by hand, so bind
    // always gets the inflated root and not the parent. A true attachToParent with a null parent
    // throws.
    View root = inflater.inflate(R.layout.row_user_edit_log_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserEditLogOutBinding bind(@NonNull View rootView) {
    // The id is kept in a local so the error path can turn it into a resource name for the
    // message.
    int id = R.id.logOutButton;
    Button logOutButton = ViewBindings.findChildViewById(rootView, id);
    if (logOutButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a ConstraintLayout or this cast throws.
    return new RowUserEditLogOutBinding((ConstraintLayout) rootView, logOutButton);
  }
}
