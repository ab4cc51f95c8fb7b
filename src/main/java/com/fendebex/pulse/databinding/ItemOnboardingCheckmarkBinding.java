/*
 * Binds a selectable onboarding row inside a ConstraintLayout root: a RadioButton, a title text
 * and a plain view named vInstrument. bind looks up the three children in the order rbTick,
 * tvTitle, vInstrument, and builds the holder only when all are present. The first missing one
 * ends the lookup with NullPointerException naming its id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemOnboardingCheckmarkBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton rbTick;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any widget class with this id satisfies the lookup.
   */
  @NonNull
  public final View vInstrument;

  private ItemOnboardingCheckmarkBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton rbTick, @NonNull TextView tvTitle, @NonNull View vInstrument) {
    this.rootView = rootView;
    this.rbTick = rbTick;
    this.tvTitle = tvTitle;
    this.vInstrument = vInstrument;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingCheckmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingCheckmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_onboarding_checkmark, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingCheckmarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The cast to RadioButton happens at this assignment. A view of another class under this id
      // throws ClassCastException.
      id = R.id.rb_tick;
      RadioButton rbTick = ViewBindings.findChildViewById(rootView, id);
      if (rbTick == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_instrument;
      View vInstrument = ViewBindings.findChildViewById(rootView, id);
      if (vInstrument == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws.
      return new ItemOnboardingCheckmarkBinding((ConstraintLayout) rootView, rbTick, tvTitle,
          vInstrument);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
