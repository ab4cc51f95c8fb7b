/*
 * Holds typed references to the two TextViews option1PulseLegacy and option2PulseLegacy of the
 * row_colors_pulse_legacy_first layout, whose root is a LinearLayout. Inflation runs through the
 * three-argument inflate and ends in bind. bind resolves both ids and constructs the binding only
 * if each lookup succeeds. Otherwise it throws a NullPointerException naming the missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowColorsPulseLegacyFirstBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option1PulseLegacy;

  @NonNull
  public final TextView option2PulseLegacy;

  private RowColorsPulseLegacyFirstBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option1PulseLegacy, @NonNull TextView option2PulseLegacy) {
    this.rootView = rootView;
    this.option1PulseLegacy = option1PulseLegacy;
    this.option2PulseLegacy = option2PulseLegacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsPulseLegacyFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsPulseLegacyFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root, which bind expects; the parent
    // only shapes layout parameters.
    View root = inflater.inflate(R.layout.row_colors_pulse_legacy_first, parent, false);
    // This explicit attach needs a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsPulseLegacyFirstBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // option1_pulse_legacy is checked before option2_pulse_legacy. When both are missing, only
      // option1_pulse_legacy is reported, because the first break ends the block.
      id = R.id.option1_pulse_legacy;
      TextView option1PulseLegacy = ViewBindings.findChildViewById(rootView, id);
      if (option1PulseLegacy == null) {
        break missingId;
      }

      id = R.id.option2_pulse_legacy;
      TextView option2PulseLegacy = ViewBindings.findChildViewById(rootView, id);
      if (option2PulseLegacy == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new RowColorsPulseLegacyFirstBinding((LinearLayout) rootView, option1PulseLegacy,
          option2PulseLegacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
