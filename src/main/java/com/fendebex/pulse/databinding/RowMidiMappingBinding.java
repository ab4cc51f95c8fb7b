/*
 * Binds the row_midi_mapping layout, whose root is itself an SBSettingsRowView holding a check
 * box, two text views and two toggle buttons. bind first takes the root as the SBSettingsRowView
 * field, then looks up the five children in order. It either returns a holder whose getRoot and
 * SBSettingsRowView field are the same object, or throws a NullPointerException naming the first
 * child id that is missing.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.commons.ui.SBSettingsRowView;
import com.fendebex.pulse.R;

public final class RowMidiMappingBinding implements ViewBinding {
  @NonNull
  private final SBSettingsRowView rootView;

  /**
   * The same instance as rootView, filled from the cast root rather than from an id lookup.
   */
  @NonNull
  public final SBSettingsRowView SBSettingsRowView;

  @NonNull
  public final CheckBox checkBoxView;

  @NonNull
  public final TextView subtextView;

  @NonNull
  public final TextView titleTextView;

  /**
   * toggleButton1 and toggleButton2 are separate ToggleButtons, each with its own checked state;
   * nothing in this binding links them.
   */
  @NonNull
  public final ToggleButton toggleButton1;

  @NonNull
  public final ToggleButton toggleButton2;

  private RowMidiMappingBinding(@NonNull SBSettingsRowView rootView,
      @NonNull SBSettingsRowView SBSettingsRowView, @NonNull CheckBox checkBoxView,
      @NonNull TextView subtextView, @NonNull TextView titleTextView,
      @NonNull ToggleButton toggleButton1, @NonNull ToggleButton toggleButton2) {
    this.rootView = rootView;
    this.SBSettingsRowView = SBSettingsRowView;
    this.checkBoxView = checkBoxView;
    this.subtextView = subtextView;
    this.titleTextView = titleTextView;
    this.toggleButton1 = toggleButton1;
    this.toggleButton2 = toggleButton2;
  }

  @Override
  @NonNull
  public SBSettingsRowView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowMidiMappingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowMidiMappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_midi_mapping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast at the start of bind runs before any lookup, so a root of another type throws
   * ClassCastException even when every child exists. The root is cast rather than found by id
   * because findChildViewById searches only below it.
   */
  @NonNull
  public static RowMidiMappingBinding bind(@NonNull View rootView) {
    // The root view itself is also exposed as the SBSettingsRowView field.
    SBSettingsRowView SBSettingsRowView = (SBSettingsRowView) rootView;
    int id;
    missingId: {
      id = R.id.checkBoxView;
      CheckBox checkBoxView = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxView == null) {
        break missingId;
      }

      id = R.id.subtextView;
      TextView subtextView = ViewBindings.findChildViewById(rootView, id);
      if (subtextView == null) {
        break missingId;
      }

      id = R.id.titleTextView;
      TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
      if (titleTextView == null) {
        break missingId;
      }

      id = R.id.toggleButton1;
      ToggleButton toggleButton1 = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton1 == null) {
        break missingId;
      }

      id = R.id.toggleButton2;
      ToggleButton toggleButton2 = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton2 == null) {
        break missingId;
      }

      // rootView is cast again here and passed twice: once as the private root and once as the
      // public field.
      return new RowMidiMappingBinding((SBSettingsRowView) rootView, SBSettingsRowView,
          checkBoxView, subtextView, titleTextView, toggleButton1, toggleButton2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
