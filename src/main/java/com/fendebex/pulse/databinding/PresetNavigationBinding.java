/*
 * Binds the preset_navigation layout, whose root is itself a LoadNavigationView, so the root and
 * presetNavigationView are the same object. inflate creates the view and passes it to bind. bind
 * does no id lookup: it only checks for null and casts.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.metronome.LoadNavigationView;

public final class PresetNavigationBinding implements ViewBinding {
  @NonNull
  private final LoadNavigationView rootView;

  @NonNull
  public final LoadNavigationView presetNavigationView;

  private PresetNavigationBinding(@NonNull LoadNavigationView rootView,
      @NonNull LoadNavigationView presetNavigationView) {
    this.rootView = rootView;
    this.presetNavigationView = presetNavigationView;
  }

  @Override
  @NonNull
  public LoadNavigationView getRoot() {
    return rootView;
  }

  @NonNull
  public static PresetNavigationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresetNavigationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.preset_navigation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresetNavigationBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast and yield a holder whose fields are both
    // null; instead the NullPointerException names rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException unless the passed view is a LoadNavigationView.
    LoadNavigationView presetNavigationView = (LoadNavigationView) rootView;

    return new PresetNavigationBinding((LoadNavigationView) rootView, presetNavigationView);
  }
}
