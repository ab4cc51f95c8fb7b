/*
 * Gives typed access to the views of R.layout.view_duration_header: a TextInputEditText, a
 * TextInputLayout and a plain View under a RelativeLayout root. inflate builds the tree and bind
 * resolves the three children by id, so callers use final fields instead of repeated findViewById
 * calls. A missing child aborts bind with a NullPointerException.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fendebex.pulse.R;

public final class ViewDurationHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText edtDuration;

  @NonNull
  public final TextInputLayout inputLayoutName;

  @NonNull
  public final View viewLine;

  private ViewDurationHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText edtDuration, @NonNull TextInputLayout inputLayoutName,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.edtDuration = edtDuration;
    this.inputLayoutName = inputLayoutName;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDurationHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDurationHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_duration_header, parent, false);
    // Only reached with attachToParent true, which needs a non-null parent. The view was not
    // attached during inflation, so it is added here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDurationHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Only the first missing id is reported. With both edt_duration and view_line absent, the
    // break happens at edt_duration and the message names that one.
    missingId: {
      id = R.id.edt_duration;
      TextInputEditText edtDuration = ViewBindings.findChildViewById(rootView, id);
      if (edtDuration == null) {
        break missingId;
      }

      id = R.id.input_layout_name;
      TextInputLayout inputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutName == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout makes this cast throw ClassCastException.
      return new ViewDurationHeaderBinding((RelativeLayout) rootView, edtDuration, inputLayoutName,
          viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
