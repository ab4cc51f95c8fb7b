/*
 * Wraps the row_create_setlist layout, whose root LinearLayout is itself the exposed
 * createButtonRow, so both fields refer to the same view. Both inflate overloads pass the root to
 * bind, which needs no id lookup and only checks for null and casts.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowCreateSetlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout createButtonRow;

  private RowCreateSetlistBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout createButtonRow) {
    this.rootView = rootView;
    this.createButtonRow = createButtonRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCreateSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCreateSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root, not parent; attaching is handled separately.
    View root = inflater.inflate(R.layout.row_create_setlist, parent, false);
    // A true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCreateSetlistBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so this check gives a null root a
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view is the button row, so no lookup is needed; a root of any other type throws
    // ClassCastException.
    LinearLayout createButtonRow = (LinearLayout) rootView;

    return new RowCreateSetlistBinding((LinearLayout) rootView, createButtonRow);
  }
}
