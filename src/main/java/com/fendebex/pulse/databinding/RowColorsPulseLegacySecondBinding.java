/*
 * Holds typed references to the TextViews option3PulseLegacy and option4PulseLegacy inside the
 * row_colors_pulse_legacy_second layout, whose root is a LinearLayout. Both inflate overloads
 * inflate without attaching and pass the root to bind. bind resolves the two ids in order and
 * returns an instance only when both are present. A missing id ends in a NullPointerException
 * naming it.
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

public final class RowColorsPulseLegacySecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option3PulseLegacy;

  @NonNull
  public final TextView option4PulseLegacy;

  private RowColorsPulseLegacySecondBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option3PulseLegacy, @NonNull TextView option4PulseLegacy) {
    this.rootView = rootView;
    this.option3PulseLegacy = option3PulseLegacy;
    this.option4PulseLegacy = option4PulseLegacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsPulseLegacySecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsPulseLegacySecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the inflated row, not parent, and bind receives
    // the layout's own root.
    View root = inflater.inflate(R.layout.row_colors_pulse_legacy_second, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsPulseLegacySecondBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // If only option4_pulse_legacy is missing, the first lookup succeeds and the break leaves id
      // at R.id.option4_pulse_legacy, which the exception then names.
      id = R.id.option3_pulse_legacy;
      TextView option3PulseLegacy = ViewBindings.findChildViewById(rootView, id);
      if (option3PulseLegacy == null) {
        break missingId;
      }

      id = R.id.option4_pulse_legacy;
      TextView option4PulseLegacy = ViewBindings.findChildViewById(rootView, id);
      if (option4PulseLegacy == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException.
      return new RowColorsPulseLegacySecondBinding((LinearLayout) rootView, option3PulseLegacy,
          option4PulseLegacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
