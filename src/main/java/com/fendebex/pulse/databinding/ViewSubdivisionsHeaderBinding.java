/*
 * Binds R.layout.view_subdivisions_header, a ConstraintLayout root holding two TextViews and two
 * plain Views, to final public fields. inflate builds the tree and passes its root to bind, which
 * resolves the four children by id in field order. bind throws a NullPointerException naming the
 * first missing one. Instances come only from bind, since the constructor is private.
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

public final class ViewSubdivisionsHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView subdivisionTitleView;

  @NonNull
  public final TextView subdivisionView;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewOverlaySubdivision;

  private ViewSubdivisionsHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView subdivisionTitleView, @NonNull TextView subdivisionView,
      @NonNull View viewLine, @NonNull View viewOverlaySubdivision) {
    this.rootView = rootView;
    this.subdivisionTitleView = subdivisionTitleView;
    this.subdivisionView = subdivisionView;
    this.viewLine = viewLine;
    this.viewOverlaySubdivision = viewOverlaySubdivision;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubdivisionsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields an unattached view without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSubdivisionsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the ConstraintLayout root itself instead of parent. parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.view_subdivisions_header, parent, false);
    // attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSubdivisionsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If view_line is missing, both TextViews are found, id becomes R.id.view_line and the null
    // breaks out. view_overlay_subdivision is never looked up.
    missingId: {
      id = R.id.subdivisionTitleView;
      TextView subdivisionTitleView = ViewBindings.findChildViewById(rootView, id);
      if (subdivisionTitleView == null) {
        break missingId;
      }

      id = R.id.subdivisionView;
      TextView subdivisionView = ViewBindings.findChildViewById(rootView, id);
      if (subdivisionView == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_overlay_subdivision;
      View viewOverlaySubdivision = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlaySubdivision == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new ViewSubdivisionsHeaderBinding((ConstraintLayout) rootView, subdivisionTitleView,
          subdivisionView, viewLine, viewOverlaySubdivision);
    }
    // getResourceName converts the int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
