/*
 * Binds the row_separator layout, whose root is a Space with no child fields. bind only checks for
 * null and casts, so any View that is a Space can be wrapped.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowSeparatorBinding implements ViewBinding {
  @NonNull
  private final Space rootView;

  private RowSeparatorBinding(@NonNull Space rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Space getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSeparatorBinding bind(@NonNull View rootView) {
    // This check enforces the @NonNull contract at run time, throwing a NullPointerException with
    // message rootView rather than building a binding around null. A view that is not a Space
    // throws ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RowSeparatorBinding((Space) rootView);
  }
}
