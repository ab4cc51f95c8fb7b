/*
 * Wraps the mainsettings_row_separator layout, whose root is a FrameLayout with no child views
 * referenced here, so bind only checks for null and casts. inflate builds the root, attaches it to
 * a parent only when asked, then calls bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class MainsettingsRowSeparatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private MainsettingsRowSeparatorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainsettingsRowSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mainsettings_row_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowSeparatorBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null argument at run time, so the check is explicit and the
    // exception carries the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a FrameLayout.
    return new MainsettingsRowSeparatorBinding((FrameLayout) rootView);
  }
}
