/*
 * Binds row_title_description: a LinearLayout root holding a title, a description and a divider.
 * inflate builds the tree and passes it to bind, which looks up descriptionTextView, divider and
 * titleTextView in that order and throws a NullPointerException for the first one missing. divider
 * is typed as plain View, so any view class with that ID is accepted.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowTitleDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView titleTextView;

  private RowTitleDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionTextView, @NonNull View divider,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.descriptionTextView = descriptionTextView;
    this.divider = divider;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTitleDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent informs layout params only; attaching happens through addView below, which needs a
    // non-null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.row_title_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTitleDescriptionBinding bind(@NonNull View rootView) {
    // Tracks the current lookup; if divider is missing, for instance, the break leaves id at
    // R.id.divider and the message names it, even though titleTextView was never checked.
    int id;
    missingId: {
      id = R.id.descriptionTextView;
      TextView descriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all three lookups succeed.
      return new RowTitleDescriptionBinding((LinearLayout) rootView, descriptionTextView, divider,
          titleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
