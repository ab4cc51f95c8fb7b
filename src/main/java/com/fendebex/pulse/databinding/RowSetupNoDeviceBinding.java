/*
 * Binds the row_setup_no_device layout, whose root is a single TextView with no children to look
 * up, so bind only checks for null and casts.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowSetupNoDeviceBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private RowSetupNoDeviceBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSetupNoDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSetupNoDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. A true attach flag adds the root to the parent,
    // which then must be non-null.
    View root = inflater.inflate(R.layout.row_setup_no_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSetupNoDeviceBinding bind(@NonNull View rootView) {
    // With no children to resolve, this check and the cast below are the only checks bind makes. A
    // root that is not a TextView throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RowSetupNoDeviceBinding((TextView) rootView);
  }
}
