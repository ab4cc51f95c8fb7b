/*
 * Binds the row_settings_text layout, exposing its ConstraintLayout root as clParent and its one
 * title text view. inflate creates the tree and passes it to bind. bind casts the root and throws
 * a NullPointerException naming tvTitle if that child is not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSettingsTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final AppCompatTextView tvTitle;

  private RowSettingsTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParent, @NonNull AppCompatTextView tvTitle) {
    this.rootView = rootView;
    this.clParent = clParent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSettingsTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates standalone, without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater; attachToParent true adds it afterwards and
    // throws on addView when parent is null.
    View root = inflater.inflate(R.layout.row_settings_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsTextBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
    ConstraintLayout clParent = (ConstraintLayout) rootView;

    int id = R.id.tvTitle;
    // With only one required child, a direct null check is enough and no labeled block is needed.
    AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RowSettingsTextBinding((ConstraintLayout) rootView, clParent, tvTitle);
  }
}
