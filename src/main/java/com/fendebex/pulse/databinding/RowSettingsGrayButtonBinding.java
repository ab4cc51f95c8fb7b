/*
 * Binds the row_settings_gray_button layout, a ConstraintLayout root holding the MaterialButton
 * btnTitle, and exposes both as typed fields. inflate produces the tree and calls bind. bind
 * resolves btnTitle by id and, when it is absent, throws a NullPointerException carrying that id's
 * resource name.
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

public final class RowSettingsGrayButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTitle;

  /**
   * Alias of rootView; bind passes the same cast root object for both.
   */
  @NonNull
  public final ConstraintLayout clParent;

  private RowSettingsGrayButtonBinding(@NonNull ConstraintLayout rootView,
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
  public static RowSettingsGrayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the row is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsGrayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_settings_gray_button, parent, false);
    if (attachToParent) {
      // Needs a non-null parent here; the row is added after inflating so that inflate returns the
      // row and not the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsGrayButtonBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.btnTitle;
      MaterialButton btnTitle = ViewBindings.findChildViewById(rootView, id);
      if (btnTitle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so only btnTitle can trigger the missing-view
      // error.
      ConstraintLayout clParent = (ConstraintLayout) rootView;

      return new RowSettingsGrayButtonBinding((ConstraintLayout) rootView, btnTitle, clParent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
