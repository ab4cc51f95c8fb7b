/*
 * Binds the tempo-change options layout, a ConstraintLayout root that is also exposed as
 * clTempoChangeOptions. It holds three NumberPickers (everyPicker, incBpmPicker and
 * incLimitPicker), seven TextViews and three Guidelines. inflate creates the tree and calls bind,
 * which checks twelve child ids in a fixed order and returns a holder whose fields are all
 * non-null, or throws naming the first id not found. The fields only give access to the views;
 * values, ranges and listeners on the pickers are set by callers.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class LayoutTempoChangeOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clTempoChangeOptions;

  @NonNull
  public final NumberPicker everyPicker;

  @NonNull
  public final TextView everyTitleTexView;

  @NonNull
  public final TextView everyUnitTextView;

  /**
   * The three Guidelines are layout helpers with no content, but bind still requires each one.
   * Their field names drop the underscore used in the ids guideline_22, guideline_33 and
   * guideline_66.
   */
  @NonNull
  public final Guideline guideline22;

  @NonNull
  public final Guideline guideline33;

  @NonNull
  public final Guideline guideline66;

  @NonNull
  public final NumberPicker incBpmPicker;

  @NonNull
  public final TextView incBpmTextView;

  @NonNull
  public final NumberPicker incLimitPicker;

  @NonNull
  public final TextView incTitleTexView;

  @NonNull
  public final TextView limitBpmTextView;

  @NonNull
  public final TextView limitTitleTexView;

  /**
   * Takes fourteen references in the order bind collects them: the root twice, as rootView and
   * clTempoChangeOptions, and twelve children. Private, so only bind can build one, after its
   * checks.
   */
  private LayoutTempoChangeOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clTempoChangeOptions, @NonNull NumberPicker everyPicker,
      @NonNull TextView everyTitleTexView, @NonNull TextView everyUnitTextView,
      @NonNull Guideline guideline22, @NonNull Guideline guideline33, @NonNull Guideline guideline66,
      @NonNull NumberPicker incBpmPicker, @NonNull TextView incBpmTextView,
      @NonNull NumberPicker incLimitPicker, @NonNull TextView incTitleTexView,
      @NonNull TextView limitBpmTextView, @NonNull TextView limitTitleTexView) {
    this.rootView = rootView;
    this.clTempoChangeOptions = clTempoChangeOptions;
    this.everyPicker = everyPicker;
    this.everyTitleTexView = everyTitleTexView;
    this.everyUnitTextView = everyUnitTextView;
    this.guideline22 = guideline22;
    this.guideline33 = guideline33;
    this.guideline66 = guideline66;
    this.incBpmPicker = incBpmPicker;
    this.incBpmTextView = incBpmTextView;
    this.incLimitPicker = incLimitPicker;
    this.incTitleTexView = incTitleTexView;
    this.limitBpmTextView = limitBpmTextView;
    this.limitTitleTexView = limitTitleTexView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTempoChangeOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTempoChangeOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so attaching happens only through the addView below and
    // only when attachToParent is true. That path needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_tempo_change_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTempoChangeOptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casting the root needs no id; if it is not a ConstraintLayout, the ClassCastException
      // comes before any child lookup.
      ConstraintLayout clTempoChangeOptions = (ConstraintLayout) rootView;

      id = R.id.everyPicker;
      NumberPicker everyPicker = ViewBindings.findChildViewById(rootView, id);
      if (everyPicker == null) {
        break missingId;
      }

      id = R.id.everyTitleTexView;
      TextView everyTitleTexView = ViewBindings.findChildViewById(rootView, id);
      if (everyTitleTexView == null) {
        break missingId;
      }

      id = R.id.everyUnitTextView;
      TextView everyUnitTextView = ViewBindings.findChildViewById(rootView, id);
      if (everyUnitTextView == null) {
        break missingId;
      }

      id = R.id.guideline_22;
      Guideline guideline22 = ViewBindings.findChildViewById(rootView, id);
      if (guideline22 == null) {
        break missingId;
      }

      id = R.id.guideline_33;
      Guideline guideline33 = ViewBindings.findChildViewById(rootView, id);
      if (guideline33 == null) {
        break missingId;
      }

      id = R.id.guideline_66;
      Guideline guideline66 = ViewBindings.findChildViewById(rootView, id);
      if (guideline66 == null) {
        break missingId;
      }

      // NumberPicker here is com.shawnlin.numberpicker.NumberPicker, not
      // android.widget.NumberPicker, so the layout must use that class for the picker ids.
      id = R.id.incBpmPicker;
      NumberPicker incBpmPicker = ViewBindings.findChildViewById(rootView, id);
      if (incBpmPicker == null) {
        break missingId;
      }

      id = R.id.incBpmTextView;
      TextView incBpmTextView = ViewBindings.findChildViewById(rootView, id);
      if (incBpmTextView == null) {
        break missingId;
      }

      id = R.id.incLimitPicker;
      NumberPicker incLimitPicker = ViewBindings.findChildViewById(rootView, id);
      if (incLimitPicker == null) {
        break missingId;
      }

      id = R.id.incTitleTexView;
      TextView incTitleTexView = ViewBindings.findChildViewById(rootView, id);
      if (incTitleTexView == null) {
        break missingId;
      }

      id = R.id.limitBpmTextView;
      TextView limitBpmTextView = ViewBindings.findChildViewById(rootView, id);
      if (limitBpmTextView == null) {
        break missingId;
      }

      id = R.id.limitTitleTexView;
      TextView limitTitleTexView = ViewBindings.findChildViewById(rootView, id);
      if (limitTitleTexView == null) {
        break missingId;
      }

      return new LayoutTempoChangeOptionBinding((ConstraintLayout) rootView, clTempoChangeOptions,
          everyPicker, everyTitleTexView, everyUnitTextView, guideline22, guideline33, guideline66,
          incBpmPicker, incBpmTextView, incLimitPicker, incTitleTexView, limitBpmTextView,
          limitTitleTexView);
    }
    // Example: with every picker present but incTitleTexView missing, the break comes at id =
    // R.id.incTitleTexView. limitBpmTextView and limitTitleTexView are never checked, and the
    // message reads "Missing required view with ID: <package>:id/incTitleTexView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
