/*
 * Gives typed access to the image view and title text view of the mainsettings_row_lower_section
 * layout, whose root must be a ConstraintLayout. inflate creates the views, adds them to a parent
 * only on request, then hands the root to bind; bind can also be called directly on a view
 * inflated elsewhere. An instance exists only after both children were found, so callers can use
 * the fields without null checks.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class MainsettingsRowLowerSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView titleView;

  private MainsettingsRowLowerSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainsettingsRowLowerSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainsettingsRowLowerSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets it set the root's layout parameters while
    // still returning the root itself; addView below needs parent to be non-null.
    View root = inflater.inflate(R.layout.mainsettings_row_lower_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainsettingsRowLowerSectionBinding bind(@NonNull View rootView) {
    // Each lookup breaks out on failure so the missing ID can be reported.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Reached only when imageView was found, so if both views are missing the error names
      // imageView.
      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new MainsettingsRowLowerSectionBinding((ConstraintLayout) rootView, imageView,
          titleView);
    }
    // id still holds the value from the lookup that failed, and getResourceName turns it into its
    // package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
