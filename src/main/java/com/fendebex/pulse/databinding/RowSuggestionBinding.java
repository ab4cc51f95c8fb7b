/*
 * Binds the row_suggestion layout: a LinearLayout root and its single required Material button,
 * sendSuggestionButton. Callers inflate through either overload or pass an existing view to bind,
 * which throws a NullPointerException naming the ID when the button is absent.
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

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class RowSuggestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton sendSuggestionButton;

  private RowSuggestionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton sendSuggestionButton) {
    this.rootView = rootView;
    this.sendSuggestionButton = sendSuggestionButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSuggestionBinding inflate(@NonNull LayoutInflater inflater) {
    // The parent is null, so the root's layout attributes are not turned into layout params;
    // prefer the three-argument overload when the row goes into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_suggestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSuggestionBinding bind(@NonNull View rootView) {
    int id = R.id.sendSuggestionButton;
    // findChildViewById is generic, so its result is typed by the assignment. A view with this ID
    // but of another class fails here with ClassCastException, not with the missing-view message.
    MaterialButton sendSuggestionButton = ViewBindings.findChildViewById(rootView, id);
    if (sendSuggestionButton == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new RowSuggestionBinding((LinearLayout) rootView, sendSuggestionButton);
  }
}
