/*
 * Wraps the view_accents_header layout: a ConstraintLayout root with four required children,
 * namely an AccentsTextView, a title TextView and two plain views, view_line and
 * view_overlay_accent. bind looks them up in that order, and the first null result breaks out with
 * id naming the missing view. The binding stores only view references.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.views.AccentsTextView;

public final class ViewAccentsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AccentsTextView accentsTextView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewOverlayAccent;

  private ViewAccentsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AccentsTextView accentsTextView, @NonNull TextView titleView,
      @NonNull View viewLine, @NonNull View viewOverlayAccent) {
    this.rootView = rootView;
    this.accentsTextView = accentsTextView;
    this.titleView = titleView;
    this.viewLine = viewLine;
    this.viewOverlayAccent = viewOverlayAccent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAccentsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAccentsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind sees the ConstraintLayout root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_accents_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAccentsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If several views are missing, only the first in lookup order is reported; for example, with
    // both view_line and view_overlay_accent absent, the message names view_line.
    missingId: {
      id = R.id.accentsTextView;
      AccentsTextView accentsTextView = ViewBindings.findChildViewById(rootView, id);
      if (accentsTextView == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.view_line;
      // Typed as a plain View, so any widget carrying this id satisfies the lookup.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_overlay_accent;
      View viewOverlayAccent = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlayAccent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws.
      return new ViewAccentsHeaderBinding((ConstraintLayout) rootView, accentsTextView, titleView,
          viewLine, viewOverlayAccent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
