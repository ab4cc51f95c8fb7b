/*
 * Gives typed, final references to the views of layout fragment_instrument_first_time. Both
 * inflate overloads inflate that layout and hand its root to bind, which looks up six required
 * views by ID in a fixed order and builds an instance only when every one is found; otherwise it
 * throws. Each reference is set once in the private constructor, so an instance stays tied to the
 * single view tree it was bound from.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;

public final class FragmentInstrumentFirstTimeBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, unlike the child views, which are public
   * fields.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnInstrumentFirstTimeNext;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvMyInstrumentsFirstTime;

  @NonNull
  public final View vGradient;

  @NonNull
  public final View viewShadow;

  private FragmentInstrumentFirstTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnInstrumentFirstTimeNext, @NonNull HeaderView headerView,
      @NonNull ProgressBar progress, @NonNull TextView tvMyInstrumentsFirstTime,
      @NonNull View vGradient, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.btnInstrumentFirstTimeNext = btnInstrumentFirstTimeNext;
    this.headerView = headerView;
    this.progress = progress;
    this.tvMyInstrumentsFirstTime = tvMyInstrumentsFirstTime;
    this.vGradient = vGradient;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInstrumentFirstTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout_ attributes get no LayoutParams from a container, and
    // the view is attached nowhere until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInstrumentFirstTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so inflate returns the layout's root, not parent; parent only
    // supplies LayoutParams, and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_instrument_first_time, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInstrumentFirstTimeBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it below.
    int id;
    // Lookups run top to bottom, so if both progress and viewShadow are missing, the block exits
    // at progress and only that ID is reported.
    missingId: {
      id = R.id.btn_instrument_first_time_next;
      Button btnInstrumentFirstTimeNext = ViewBindings.findChildViewById(rootView, id);
      if (btnInstrumentFirstTimeNext == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_my_instruments_first_time;
      TextView tvMyInstrumentsFirstTime = ViewBindings.findChildViewById(rootView, id);
      if (tvMyInstrumentsFirstTime == null) {
        break missingId;
      }

      id = R.id.v_gradient;
      View vGradient = ViewBindings.findChildViewById(rootView, id);
      if (vGradient == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed; a root that is not a ConstraintLayout
      // fails here with ClassCastException rather than the missing-view message.
      return new FragmentInstrumentFirstTimeBinding((ConstraintLayout) rootView,
          btnInstrumentFirstTimeNext, headerView, progress, tvMyInstrumentsFirstTime, vGradient,
          viewShadow);
    }
    // For example: "Missing required view with ID: com.fendebex.pulse:id/progress".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
