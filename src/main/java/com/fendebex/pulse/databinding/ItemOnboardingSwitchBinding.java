/*
 * Binds an onboarding row inside a ConstraintLayout root: a SwitchCompat toggle, title and
 * description texts, and a plain view named vInstrument. inflate hands the inflated root to bind,
 * which resolves the four children in a fixed order. bind constructs the holder only when each
 * lookup has returned non-null. The first absent child ends bind with NullPointerException whose
 * message carries that child's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemOnboardingSwitchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a SwitchCompat under the id rb_tick, the same id that ItemOnboardingCheckmarkBinding
   * reads as a RadioButton. Code handling both rows must reach this view through different types.
   */
  @NonNull
  public final SwitchCompat rbTick;

  @NonNull
  public final TextView tvRbDescription;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vInstrument;

  private ItemOnboardingSwitchBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwitchCompat rbTick, @NonNull TextView tvRbDescription, @NonNull TextView tvTitle,
      @NonNull View vInstrument) {
    this.rootView = rootView;
    this.rbTick = rbTick;
    this.tvRbDescription = tvRbDescription;
    this.tvTitle = tvTitle;
    this.vInstrument = vInstrument;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOnboardingSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOnboardingSwitchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_onboarding_switch, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOnboardingSwitchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.rb_tick;
      // An element with this id that is not a SwitchCompat throws ClassCastException at this
      // assignment.
      SwitchCompat rbTick = ViewBindings.findChildViewById(rootView, id);
      if (rbTick == null) {
        break missingId;
      }

      // tvRbDescription is checked before tvTitle, which decides which id the error reports when
      // several are absent.
      id = R.id.tv_rb_description;
      TextView tvRbDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvRbDescription == null) {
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

      // Reached only after all four lookups succeeded. A root that is not a ConstraintLayout fails
      // this cast.
      return new ItemOnboardingSwitchBinding((ConstraintLayout) rootView, rbTick, tvRbDescription,
          tvTitle, vInstrument);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
