/*
 * Binds the row_settings_red_button layout, exposing its MaterialButton btnTitle and its
 * ConstraintLayout root as typed fields. inflate builds the tree and hands its root to bind. bind
 * finds btnTitle by id and throws, with that id's resource name, when it is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;

public final class RowSettingsRedButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTitle;

  /**
   * Same object as rootView, since bind supplies the cast root for both.
   */
  @NonNull
  public final ConstraintLayout clParent;

  private RowSettingsRedButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTitle, @NonNull ConstraintLayout clParent) {
    this.rootView = rootView;
    this.btnTitle = btnTitle;
    this.clParent = clParent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsRedButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsRedButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the row itself; a non-null parent is used only for the row's
    // layout params.
    View root = inflater.inflate(R.layout.row_settings_red_button, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with null, addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsRedButtonBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btnTitle;
      MaterialButton btnTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnTitle == null) {
        break missingId;
      }

      // The root serves as clParent directly, so btnTitle is the only view that can be reported
      // missing.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // A root that is not a ConstraintLayout fails here with ClassCastException.
      return new RowSettingsRedButtonBinding((ConstraintLayout) rootView, btnTitle, clParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
