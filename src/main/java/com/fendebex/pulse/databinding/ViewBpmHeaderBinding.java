/*
 * Binds the views of R.layout.view_bpm_header to final public fields: a ConstraintLayout root
 * holding an EditText, a TextView and two plain Views. inflate builds the tree and passes it to
 * bind, which looks each child up by id in a fixed order. bind throws a NullPointerException
 * naming the first id it cannot find. The constructor is private, so every instance comes from
 * bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ViewBpmHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText bpmEditView;

  @NonNull
  public final TextView tvTile;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewOverlayBpm;

  private ViewBpmHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull EditText bpmEditView,
      @NonNull TextView tvTile, @NonNull View viewLine, @NonNull View viewOverlayBpm) {
    this.rootView = rootView;
    this.bpmEditView = bpmEditView;
    this.tvTile = tvTile;
    this.viewLine = viewLine;
    this.viewOverlayBpm = viewOverlayBpm;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBpmHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBpmHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the call returns the inflated root that bind expects. parent only
    // supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.view_bpm_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBpmHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. When a null result breaks out of this labeled block, id still
    // names the missing view for the message after it.
    missingId: {
      id = R.id.bpmEditView;
      EditText bpmEditView = ViewBindings.findChildViewById(rootView, id);
      if (bpmEditView == null) {
        break missingId;
      }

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

      id = R.id.view_overlay_bpm;
      View viewOverlayBpm = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlayBpm == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ViewBpmHeaderBinding((ConstraintLayout) rootView, bpmEditView, tvTile, viewLine,
          viewOverlayBpm);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
