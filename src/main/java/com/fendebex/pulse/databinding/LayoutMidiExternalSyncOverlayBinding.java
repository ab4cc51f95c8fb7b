/*
 * Binds the MIDI external sync overlay: title, subtitle and description text views inside a
 * ConstraintLayout root. bind first takes the root itself as externalSyncCardView. It then looks
 * up tvDescription, tvSubTitle and tvTitle in that order and throws a NullPointerException naming
 * the first one missing. Both inflate overloads only build the tree and defer to bind.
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

public final class LayoutMidiExternalSyncOverlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout externalSyncCardView;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTitle;

  private LayoutMidiExternalSyncOverlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout externalSyncCardView, @NonNull TextView tvDescription,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.externalSyncCardView = externalSyncCardView;
    this.tvDescription = tvDescription;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMidiExternalSyncOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches by itself. With attachToParent true, the root is added through
   * addView, so parent must then be non-null.
   */
  @NonNull
  public static LayoutMidiExternalSyncOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_midi_external_sync_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMidiExternalSyncOverlayBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root that is not a ConstraintLayout throws a
      // ClassCastException even when all three text views exist. externalSyncCardView is the same
      // object getRoot returns.
      ConstraintLayout externalSyncCardView = (ConstraintLayout) rootView;

      id = R.id.tvDescription;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvSubTitle;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutMidiExternalSyncOverlayBinding((ConstraintLayout) rootView, externalSyncCardView, tvDescription, tvSubTitle, tvTitle);
    }
    // id holds the lookup that broke out. If tvDescription and tvSubTitle are found but tvTitle is
    // not, the message names tvTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
