/*
 * Holds typed references to the TextViews option1Pulse, option2Pulse and option3Pulse inside the
 * row_colors_pulse_first layout, rooted at a LinearLayout. The inflate overloads inflate the
 * layout and pass its root to bind; bind can also be called on a view inflated elsewhere. bind
 * resolves the three ids in order and builds an instance only when all of them exist, so every
 * field is non-null afterwards.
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

public final class RowColorsPulseFirstBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option1Pulse;

  @NonNull
  public final TextView option2Pulse;

  @NonNull
  public final TextView option3Pulse;

  private RowColorsPulseFirstBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option1Pulse, @NonNull TextView option2Pulse,
      @NonNull TextView option3Pulse) {
    this.rootView = rootView;
    this.option1Pulse = option1Pulse;
    this.option2Pulse = option2Pulse;
    this.option3Pulse = option3Pulse;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsPulseFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsPulseFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Passing false keeps the return value as the
    // inflated root rather than the parent.
    View root = inflater.inflate(R.layout.row_colors_pulse_first, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsPulseFirstBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id always holds the id currently being looked up. If option3_pulse is missing, id still
      // holds it at the break, and the exception message names it.
      id = R.id.option1_pulse;
      TextView option1Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option1Pulse == null) {
        break missingId;
      }

      id = R.id.option2_pulse;
      TextView option2Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option2Pulse == null) {
        break missingId;
      }

      id = R.id.option3_pulse;
      TextView option3Pulse = ViewBindings.findChildViewById(rootView, id);
      if (option3Pulse == null) {
        break missingId;
      }

      // The root of this layout must be a LinearLayout, or the cast throws ClassCastException.
      return new RowColorsPulseFirstBinding((LinearLayout) rootView, option1Pulse, option2Pulse,
          option3Pulse);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
