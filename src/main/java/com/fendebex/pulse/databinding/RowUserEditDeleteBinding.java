/*
 * Binds the row_user_edit_delete layout, exposing its FrameLayout root and one required TextView
 * named logOutButton. inflate builds the tree and passes it to bind. bind throws a
 * NullPointerException naming logOutButton if the child is absent and casts the root only after
 * that check.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowUserEditDeleteBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView logOutButton;

  private RowUserEditDeleteBinding(@NonNull FrameLayout rootView, @NonNull TextView logOutButton) {
    this.rootView = rootView;
    this.logOutButton = logOutButton;
  }

  @NonNull
  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowUserEditDeleteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowUserEditDeleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater; a true attachToParent adds it afterwards and
    // throws on addView if parent is null.
    View root = inflater.inflate(R.layout.row_user_edit_delete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowUserEditDeleteBinding bind(@NonNull View rootView) {
    int id = R.id.logOutButton;
    // A single required child needs only one null check, without a labeled block.
    TextView logOutButton = ViewBindings.findChildViewById(rootView, id);
    if (logOutButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a FrameLayout.
    return new RowUserEditDeleteBinding((FrameLayout) rootView, logOutButton);
  }
}
