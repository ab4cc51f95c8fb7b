/*
 * Binds the time-signature header layout: it inflates or binds a ConstraintLayout root and looks
 * up four required children, two TextViews and two plain Views, by id into public final fields.
 * Construction goes only through bind, which stops at the first missing id and throws with that
 * id's resource name.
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

public final class ViewTimeSignatureHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView timeSignatureView;

  @NonNull
  public final TextView tvTile;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewOverlaySignature;

  private ViewTimeSignatureHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView timeSignatureView, @NonNull TextView tvTile, @NonNull View viewLine,
      @NonNull View viewOverlaySignature) {
    this.rootView = rootView;
    this.timeSignatureView = timeSignatureView;
    this.tvTile = tvTile;
    this.viewLine = viewLine;
    this.viewOverlaySignature = viewOverlaySignature;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTimeSignatureHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTimeSignatureHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only lends layout params. With attachToParent true, the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_time_signature_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTimeSignatureHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the break leaves it on the first missing view, for example
    // R.id.view_line when only that view is absent.
    missingId: {
      id = R.id.timeSignatureView;
      TextView timeSignatureView = ViewBindings.findChildViewById(rootView, id);
      if (timeSignatureView == null) {
        break missingId;
      }

      // Resource ids here use snake_case (tv_tile, view_line, view_overlay_signature) while the
      // fields are camelCase.
      id = R.id.tv_tile;
      TextView tvTile = ViewBindings.findChildViewById(rootView, id);
      if (tvTile == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_overlay_signature;
      View viewOverlaySignature = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlaySignature == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException for a view that is not a ConstraintLayout.
      return new ViewTimeSignatureHeaderBinding((ConstraintLayout) rootView, timeSignatureView,
          tvTile, viewLine, viewOverlaySignature);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
