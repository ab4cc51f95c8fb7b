/*
 * Binds the row_settings_teal_text layout, whose only required child is tvTitle. inflate creates
 * the view tree and hands it to bind. bind casts the root to ConstraintLayout, which is kept as
 * both the root and clParent, and requires tvTitle.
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

public final class RowSettingsTealTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clParent;

  @NonNull
  public final AppCompatTextView tvTitle;

  private RowSettingsTealTextBinding(@NonNull ConstraintLayout rootView,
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
  public static RowSettingsTealTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent container and without attaching the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSettingsTealTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here supplies layout params without attaching; the add is done separately,
    // and attachToParent true with a null parent throws on addView.
    View root = inflater.inflate(R.layout.row_settings_teal_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSettingsTealTextBinding bind(@NonNull View rootView) {
    // A root of any other type throws ClassCastException at this cast.
    ConstraintLayout clParent = (ConstraintLayout) rootView;

    int id = R.id.tvTitle;
    // With a single child to check, one plain null test replaces the labeled block used for
    // multiple lookups.
    AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvTitle == null) {
      // The numeric id is turned into its resource name so the exception identifies the missing
      // view by name.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new RowSettingsTealTextBinding((ConstraintLayout) rootView, clParent, tvTitle);
  }
}
