/*
 * Wraps the row_dialog_radio_button layout, whose root is a single RadioButton exposed as
 * rgButton, so rgButton and the root are the same view. Inflation ends in bind, which checks the
 * root for null and casts it without any id lookup.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowDialogRadioButtonBinding implements ViewBinding {
  @NonNull
  private final RadioButton rootView;

  @NonNull
  public final RadioButton rgButton;

  private RowDialogRadioButtonBinding(@NonNull RadioButton rootView,
      @NonNull RadioButton rgButton) {
    this.rootView = rootView;
    this.rgButton = rgButton;
  }

  @Override
  @NonNull
  public RadioButton getRoot() {
    return rootView;
  }

  @NonNull
  public static RowDialogRadioButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowDialogRadioButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the RadioButton itself, not the parent.
    View root = inflater.inflate(R.layout.row_dialog_radio_button, parent, false);
    // Adding to the parent here requires a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowDialogRadioButtonBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView; the @NonNull annotation does not enforce
    // this at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout consists of the button alone, so the root is cast directly; a root of another
    // type throws ClassCastException.
    RadioButton rgButton = (RadioButton) rootView;

    return new RowDialogRadioButtonBinding((RadioButton) rootView, rgButton);
  }
}
