/*
 * Collects the twenty-one child views of the activity_tracking layout, plus its ConstraintLayout
 * root, into one object, so callers reach them as fields instead of through repeated ID lookups.
 * Creation runs from either inflate overload into bind, which resolves the children one by one in
 * the order of the field list. bind returns a binding only when all of them are present. The first
 * absent ID ends the search and is reported in a NullPointerException, so later views are not
 * looked up in that case. Every field is final and set once in the private constructor, which only
 * bind calls.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.robinhood.ticker.TickerView;
import com.fendebex.pulse.R;

public final class ActivityTrackingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnTrackingStartPause;

  @NonNull
  public final EditText etTrackingSessionPlan;

  @NonNull
  public final FrameLayout fmFull;

  /**
   * Despite its generic name this is a LinearLayoutCompat child found by ID, not the root; the
   * root is only reachable through getRoot.
   */
  @NonNull
  public final LinearLayoutCompat header;

  @NonNull
  public final LinearLayoutCompat llMyInstruments;

  @NonNull
  public final LinearLayoutCompat llSessionPlan;

  /**
   * An androidx NestedScrollView, looked up like any other child; bind does not check what it
   * contains.
   */
  @NonNull
  public final NestedScrollView nsPractice;

  @NonNull
  public final TextView productTitle;

  @NonNull
  public final ProgressBar progress;

  /**
   * This is androidx.appcompat.widget.Toolbar, the type that AppCompatActivity.setSupportActionBar
   * accepts, not the framework android.widget.Toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvSessionPlanHint;

  @NonNull
  public final TextView tvTrackingGoalTitle;

  @NonNull
  public final TextView tvTrackingGoalValue;

  @NonNull
  public final TextView tvTrackingInstrumentTitle;

  @NonNull
  public final TextView tvTrackingInstrumentValue;

  /**
   * A TickerView from the com.robinhood.ticker library, not typed as a TextView, so only
   * TickerView's own methods are available through this field.
   */
  @NonNull
  public final TickerView tvTrackingNumberOfMusicians;

  @NonNull
  public final TextView tvTrackingSessionPlanOptional;

  @NonNull
  public final TextView tvTrackingSessionPlanTitle;

  /**
   * Typed as plain View, as are vInstrument and vSessionPlan, so only View-level operations such
   * as visibility, background or layout changes are available without a cast.
   */
  @NonNull
  public final View vGradient;

  @NonNull
  public final View vInstrument;

  @NonNull
  public final View vSessionPlan;

  /**
   * Many parameters share the TextView or View type, so two swapped arguments in the call from
   * bind would compile and bind fields to the wrong views.
   */
  private ActivityTrackingBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnTrackingStartPause, @NonNull EditText etTrackingSessionPlan,
      @NonNull FrameLayout fmFull, @NonNull LinearLayoutCompat header,
      @NonNull LinearLayoutCompat llMyInstruments, @NonNull LinearLayoutCompat llSessionPlan,
      @NonNull NestedScrollView nsPractice, @NonNull TextView productTitle,
      @NonNull ProgressBar progress, @NonNull Toolbar toolbar, @NonNull TextView tvSessionPlanHint,
      @NonNull TextView tvTrackingGoalTitle, @NonNull TextView tvTrackingGoalValue,
      @NonNull TextView tvTrackingInstrumentTitle, @NonNull TextView tvTrackingInstrumentValue,
      @NonNull TickerView tvTrackingNumberOfMusicians,
      @NonNull TextView tvTrackingSessionPlanOptional, @NonNull TextView tvTrackingSessionPlanTitle,
      @NonNull View vGradient, @NonNull View vInstrument, @NonNull View vSessionPlan) {
    this.rootView = rootView;
    this.btnTrackingStartPause = btnTrackingStartPause;
    this.etTrackingSessionPlan = etTrackingSessionPlan;
    this.fmFull = fmFull;
    this.header = header;
    this.llMyInstruments = llMyInstruments;
    this.llSessionPlan = llSessionPlan;
    this.nsPractice = nsPractice;
    this.productTitle = productTitle;
    this.progress = progress;
    this.toolbar = toolbar;
    this.tvSessionPlanHint = tvSessionPlanHint;
    this.tvTrackingGoalTitle = tvTrackingGoalTitle;
    this.tvTrackingGoalValue = tvTrackingGoalValue;
    this.tvTrackingInstrumentTitle = tvTrackingInstrumentTitle;
    this.tvTrackingInstrumentValue = tvTrackingInstrumentValue;
    this.tvTrackingNumberOfMusicians = tvTrackingNumberOfMusicians;
    this.tvTrackingSessionPlanOptional = tvTrackingSessionPlanOptional;
    this.tvTrackingSessionPlanTitle = tvTrackingSessionPlanTitle;
    this.vGradient = vGradient;
    this.vInstrument = vInstrument;
    this.vSessionPlan = vSessionPlan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTrackingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent and no
    // container-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTrackingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so the parent only supplies layout parameters; adding the view
    // is the separate step below.
    View root = inflater.inflate(R.layout.activity_tracking, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView, so callers
    // that attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTrackingBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block so its ID can be reported.
    int id;
    // Every lookup below assigns id first, so when any check breaks out, id names exactly the view
    // that was not found.
    missingId: {
      id = R.id.btn_tracking_start_pause;
      MaterialButton btnTrackingStartPause = ViewBindings.findChildViewById(rootView, id);
      if (btnTrackingStartPause == null) {
        break missingId;
      }

      id = R.id.et_tracking_session_plan;
      EditText etTrackingSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (etTrackingSessionPlan == null) {
        break missingId;
      }

      id = R.id.fm_full;
      FrameLayout fmFull = ViewBindings.findChildViewById(rootView, id);
      if (fmFull == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayoutCompat header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.ll_my_instruments;
      LinearLayoutCompat llMyInstruments = ViewBindings.findChildViewById(rootView, id);
      if (llMyInstruments == null) {
        break missingId;
      }

      id = R.id.ll_session_plan;
      LinearLayoutCompat llSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (llSessionPlan == null) {
        break missingId;
      }

      id = R.id.ns_practice;
      NestedScrollView nsPractice = ViewBindings.findChildViewById(rootView, id);
      if (nsPractice == null) {
        break missingId;
      }

      id = R.id.productTitle;
      TextView productTitle = ViewBindings.findChildViewById(rootView, id);
      if (productTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_session_plan_hint;
      TextView tvSessionPlanHint = ViewBindings.findChildViewById(rootView, id);
      if (tvSessionPlanHint == null) {
        break missingId;
      }

      id = R.id.tv_tracking_goal_title;
      TextView tvTrackingGoalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingGoalTitle == null) {
        break missingId;
      }

      id = R.id.tv_tracking_goal_value;
      TextView tvTrackingGoalValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingGoalValue == null) {
        break missingId;
      }

      id = R.id.tv_tracking_instrument_title;
      TextView tvTrackingInstrumentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingInstrumentTitle == null) {
        break missingId;
      }

      id = R.id.tv_tracking_instrument_value;
      TextView tvTrackingInstrumentValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingInstrumentValue == null) {
        break missingId;
      }

      // Example: if every view up to tv_tracking_instrument_value is found but
      // tv_tracking_number_of_musicians is not, id holds that ID at the break, the remaining five
      // lookups are skipped, and the message ends with "id/tv_tracking_number_of_musicians".
      id = R.id.tv_tracking_number_of_musicians;
      // A view with this ID that is not a TickerView fails with a ClassCastException at this
      // assignment instead of the missing-view NullPointerException.
      TickerView tvTrackingNumberOfMusicians = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingNumberOfMusicians == null) {
        break missingId;
      }

      id = R.id.tv_tracking_session_plan_optional;
      TextView tvTrackingSessionPlanOptional = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingSessionPlanOptional == null) {
        break missingId;
      }

      id = R.id.tv_tracking_session_plan_title;
      TextView tvTrackingSessionPlanTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackingSessionPlanTitle == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      // Because the target type is plain View, any class declared with this ID passes; only its
      // presence is checked.
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.v_instrument;
      View vInstrument = ViewBindings.findChildViewById(rootView, id);
      if (vInstrument == null) {
        break missingId;
      }

      id = R.id.v_session_plan;
      View vSessionPlan = ViewBindings.findChildViewById(rootView, id);
      if (vSessionPlan == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned non-null; the cast throws a
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityTrackingBinding((ConstraintLayout) rootView, btnTrackingStartPause,
          etTrackingSessionPlan, fmFull, header, llMyInstruments, llSessionPlan, nsPractice,
          productTitle, progress, toolbar, tvSessionPlanHint, tvTrackingGoalTitle,
          tvTrackingGoalValue, tvTrackingInstrumentTitle, tvTrackingInstrumentValue,
          tvTrackingNumberOfMusicians, tvTrackingSessionPlanOptional, tvTrackingSessionPlanTitle,
          vGradient, vInstrument, vSessionPlan);
    }
    // getResourceName converts the integer ID into its package, type and entry name, so the
    // exception shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
