/*
 * Gives typed access to the fragment_midi_wheel_mapping layout: a LinearLayout root with a
 * settings top bar, a master switch and its title, and a RecyclerView for the mapping list.
 * inflate produces the tree, and bind checks the four children in order before building the
 * binding, so the constructor never receives a null child. getRoot returns the LinearLayout for
 * placing on screen.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.SBSettingsTopView;
import com.fendebex.pulse.ui.common.views.TealSwitchCompat;

public final class FragmentMidiWheelMappingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Shares R.id.masterSwitchView with the device haptic screen binding, but each lookup is
   * confined to the root passed to its own bind.
   */
  @NonNull
  public final TealSwitchCompat masterSwitchView;

  @NonNull
  public final TextView masterTitleTextView;

  @NonNull
  public final RecyclerView midiMappingRecyclerView;

  @NonNull
  public final SBSettingsTopView sbSettingsTopView;

  private FragmentMidiWheelMappingBinding(@NonNull LinearLayout rootView,
      @NonNull TealSwitchCompat masterSwitchView, @NonNull TextView masterTitleTextView,
      @NonNull RecyclerView midiMappingRecyclerView,
      @NonNull SBSettingsTopView sbSettingsTopView) {
    this.rootView = rootView;
    this.masterSwitchView = masterSwitchView;
    this.masterTitleTextView = masterTitleTextView;
    this.midiMappingRecyclerView = midiMappingRecyclerView;
    this.sbSettingsTopView = sbSettingsTopView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMidiWheelMappingBinding inflate(@NonNull LayoutInflater inflater) {
    // Standalone inflation: no parent, no container layout params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMidiWheelMappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; it must be non-null when attachToParent is true,
    // since addView is called on it below.
    View root = inflater.inflate(R.layout.fragment_midi_wheel_mapping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMidiWheelMappingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.masterSwitchView;
      // A typed lookup: a view with this id that is not a TealSwitchCompat fails with
      // ClassCastException here instead of yielding null.
      TealSwitchCompat masterSwitchView = ViewBindings.findChildViewById(rootView, id);
      if (masterSwitchView == null) {
        break missingId;
      }

      id = R.id.masterTitleTextView;
      TextView masterTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (masterTitleTextView == null) {
        break missingId;
      }

      id = R.id.midiMappingRecyclerView;
      RecyclerView midiMappingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (midiMappingRecyclerView == null) {
        break missingId;
      }

      id = R.id.sbSettingsTopView;
      SBSettingsTopView sbSettingsTopView = ViewBindings.findChildViewById(rootView, id);
      if (sbSettingsTopView == null) {
        break missingId;
      }

      return new FragmentMidiWheelMappingBinding((LinearLayout) rootView, masterSwitchView,
          masterTitleTextView, midiMappingRecyclerView, sbSettingsTopView);
    }
    // With the switch and title present but midiMappingRecyclerView missing, for example, id stops
    // at that value and the message names it, and sbSettingsTopView is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
