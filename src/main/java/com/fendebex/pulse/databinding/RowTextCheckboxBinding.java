/*
 * Binds the row_text_checkbox layout, a RelativeLayout root with a check box and a title text
 * view. inflate builds the tree and passes it to bind, which resolves checkBoxView and then
 * titleTextView. It stops at the first one missing and throws with that view's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowTextCheckboxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkBoxView;

  @NonNull
  public final TextView titleTextView;

  private RowTextCheckboxBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkBoxView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.checkBoxView = checkBoxView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTextCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTextCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent informs layout params only; attaching is done by addView below, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.row_text_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTextCheckboxBinding bind(@NonNull View rootView) {
    // Updated before each lookup; if both views are missing, the break happens at checkBoxView, so
    // only that ID appears in the message.
    int id;
    missingId: {
      id = R.id.checkBoxView;
      CheckBox checkBoxView = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type throws ClassCastException only after both
      // children are found.
      return new RowTextCheckboxBinding((RelativeLayout) rootView, checkBoxView, titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
