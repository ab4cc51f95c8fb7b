/*
 * Gives typed access to the fragment_device_haptic_pulse_options layout, a LinearLayout with four
 * included rows. The first three share one row binding type and the fourth uses another. bind
 * wraps each row view it finds in its binding before moving on to the next. It works standalone
 * through inflate, or nested when the device haptic screen binding passes its pulseOptions view to
 * bind.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class FragmentDeviceHapticPulseOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * row1, row2 and row3 are separate instances of the same binding class, one for each included
   * row.
   */
  @NonNull
  public final RowHapticsBinding row1;

  @NonNull
  public final RowHapticsBinding row2;

  @NonNull
  public final RowHapticsBinding row3;

  /**
   * Unlike the first three rows, bound with RowHapticsNewOptionsBinding.
   */
  @NonNull
  public final RowHapticsNewOptionsBinding row4;

  private FragmentDeviceHapticPulseOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull RowHapticsBinding row1, @NonNull RowHapticsBinding row2,
      @NonNull RowHapticsBinding row3, @NonNull RowHapticsNewOptionsBinding row4) {
    this.rootView = rootView;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceHapticPulseOptionsBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceHapticPulseOptionsBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; it must be non-null when attachToParent is true,
    // since it is added to below.
    View root = inflater.inflate(R.layout.fragment_device_haptic_pulse_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceHapticPulseOptionsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.row1;
      View row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }
      // Each row is bound as soon as it is found, so any exception from RowHapticsBinding.bind
      // propagates here before row2, row3 and row4 are looked up.
      RowHapticsBinding binding_row1 = RowHapticsBinding.bind(row1);

      id = R.id.row2;
      View row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }
      RowHapticsBinding binding_row2 = RowHapticsBinding.bind(row2);

      id = R.id.row3;
      View row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }
      RowHapticsBinding binding_row3 = RowHapticsBinding.bind(row3);

      id = R.id.row4;
      View row4 = ViewBindings.findChildViewById(rootView, id);
      if (row4 == null) {
        break missingId;
      }
      RowHapticsNewOptionsBinding binding_row4 = RowHapticsNewOptionsBinding.bind(row4);

      return new FragmentDeviceHapticPulseOptionsBinding((LinearLayout) rootView, binding_row1,
          binding_row2, binding_row3, binding_row4);
    }
    // Reached after a break, with id set to the row that was missing; for example, it holds row3
    // when rows one and two were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
