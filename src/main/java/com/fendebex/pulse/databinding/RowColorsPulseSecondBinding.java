/*
 * Holds typed references to the TextViews option4Pulse, option5Pulse and option6Pulse of the
 * row_colors_pulse_second layout, rooted at a LinearLayout. Inflating returns the new root to
 * bind, and bind can also wrap a view the caller already has. bind checks the three ids in order
 * and builds the binding only when every one resolves. Otherwise it throws a NullPointerException
 * with the first missing resource name.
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

public final class RowColorsPulseSecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option4Pulse;

  @NonNull
  public final TextView option5Pulse;

  @NonNull
  public final TextView option6Pulse;

  private RowColorsPulseSecondBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option4Pulse, @NonNull TextView option5Pulse,
      @NonNull TextView option6Pulse) {
    this.rootView = rootView;
    this.option4Pulse = option4Pulse;
    this.option5Pulse = option5Pulse;
    this.option6Pulse = option6Pulse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsPulseSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsPulseSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. With false, the returned view is the inflated
    // root that bind casts below.
    View root = inflater.inflate(R.layout.row_colors_pulse_second, parent, false);
    // attachToParent true assumes a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsPulseSecondBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run option4, option5, then option6. If option5_pulse and option6_pulse are both
      // absent, id is R.id.option5_pulse at the break, so only that name is reported.
      id = R.id.option4_pulse;
      TextView option4Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option4Pulse == null) {
        break missingId;
      }

      id = R.id.option5_pulse;
      TextView option5Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option5Pulse == null) {
        break missingId;
      }

      id = R.id.option6_pulse;
      TextView option6Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option6Pulse == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new RowColorsPulseSecondBinding((LinearLayout) rootView, option4Pulse, option5Pulse,
          option6Pulse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
