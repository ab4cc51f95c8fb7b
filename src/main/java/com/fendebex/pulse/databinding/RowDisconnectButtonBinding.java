/*
 * Binds the row_disconnect_button layout, whose root is a single Button, so rootView and button
 * refer to the same object. inflate creates the button, and bind checks it for null and casts it
 * without any id lookup.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowDisconnectButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button button;

  private RowDisconnectButtonBinding(@NonNull Button rootView, @NonNull Button button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDisconnectButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached button with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDisconnectButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately, so bind receives the button itself; a null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.row_disconnect_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDisconnectButtonBinding bind(@NonNull View rootView) {
    // Without this check a null view would pass the cast and produce a holder with null fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a Button.
    Button button = (Button) rootView;

    return new RowDisconnectButtonBinding((Button) rootView, button);
  }
}
