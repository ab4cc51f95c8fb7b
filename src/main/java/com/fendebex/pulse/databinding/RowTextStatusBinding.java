/*
 * Binds row_text_status: a RelativeLayout root holding statusTextView and titleTextView. inflate
 * creates the tree and delegates to bind, which looks up both text views in that order and throws
 * a NullPointerException naming the first ID not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowTextStatusBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView statusTextView;

  @NonNull
  public final TextView titleTextView;

  private RowTextStatusBinding(@NonNull RelativeLayout rootView, @NonNull TextView statusTextView,
      @NonNull TextView titleTextView) {
    this.rootView = rootView;
    this.statusTextView = statusTextView;
    this.titleTextView = titleTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowTextStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes yield no layout params; the three-argument
    // overload passes a parent for that.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowTextStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_text_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowTextStatusBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up. If statusTextView resolves and titleTextView does not, id is
    // R.id.titleTextView at the break and the message names it.
    int id;
    missingId: {
      id = R.id.statusTextView;
      TextView statusTextView = ViewBindings.findChildViewById(rootView, id);
      if (statusTextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      return new RowTextStatusBinding((RelativeLayout) rootView, statusTextView, titleTextView);
    }
    // Reached only through a break, after id has been set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
