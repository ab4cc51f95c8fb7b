/*
 * Binds the row_settings_blue_button layout and exposes its MaterialButton and its
 * ConstraintLayout root as typed fields. inflate builds the view tree and passes its root to bind.
 * bind finds btnTitle by id and throws, naming that id, if it is absent.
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

public final class RowSettingsBlueButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTitle;

  /**
   * Same object as rootView, because bind passes the one cast root for both.
   */
  @NonNull
  public final ConstraintLayout clParent;

  private RowSettingsBlueButtonBinding(@NonNull ConstraintLayout rootView,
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
  public static RowSettingsBlueButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsBlueButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the row itself; a non-null parent only lends it
    // layout params, and addView below does the attaching.
    View root = inflater.inflate(R.layout.row_settings_blue_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsBlueButtonBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btnTitle;
      MaterialButton btnTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnTitle == null) {
        break missingId;
      }

      // No lookup is needed because clParent is the root itself, so it can never be the missing
      // view.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new RowSettingsBlueButtonBinding((ConstraintLayout) rootView, btnTitle, clParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
