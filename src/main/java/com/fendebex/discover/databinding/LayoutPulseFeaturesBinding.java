/*
 * Wraps an inflated LinearLayoutCompat and five TextView children so callers reach them as final
 * fields instead of repeated findViewById calls. Either inflate overload builds the view tree from
 * R.layout.layout_pulse_features and passes it to bind. bind can also be called directly on a tree
 * built elsewhere. It finds each child by ID and only then calls the private constructor. After
 * construction the binding holds no other state and its fields never change, so a missing child or
 * a root of the wrong type fails once, at bind time, rather than at each later use.
 */
package com.fendebex.discover.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.discover.R;

public final class LayoutPulseFeaturesBinding implements ViewBinding {
  /**
   * The exact view bind received, cast to LinearLayoutCompat; getRoot hands back this instance,
   * never a copy or a child.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvPulseFeaturesCompanionApp;

  @NonNull
  public final TextView tvPulseFeaturesIntuitiveControls;

  @NonNull
  public final TextView tvPulseFeaturesLedlights;

  @NonNull
  public final TextView tvPulseFeaturesVibrating;

  @NonNull
  public final TextView tvPulseFeaturesWearItAnywhere;

  private LayoutPulseFeaturesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvPulseFeaturesCompanionApp,
      @NonNull TextView tvPulseFeaturesIntuitiveControls,
      @NonNull TextView tvPulseFeaturesLedlights, @NonNull TextView tvPulseFeaturesVibrating,
      @NonNull TextView tvPulseFeaturesWearItAnywhere) {
    this.rootView = rootView;
    this.tvPulseFeaturesCompanionApp = tvPulseFeaturesCompanionApp;
    this.tvPulseFeaturesIntuitiveControls = tvPulseFeaturesIntuitiveControls;
    this.tvPulseFeaturesLedlights = tvPulseFeaturesLedlights;
    this.tvPulseFeaturesVibrating = tvPulseFeaturesVibrating;
    this.tvPulseFeaturesWearItAnywhere = tvPulseFeaturesWearItAnywhere;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutPulseFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for, so the root's
    // layout_ attributes in the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPulseFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for that
    // parent but still return the inflated view itself rather than the parent. The addView below
    // attaches it only when asked. A true attachToParent with a null parent fails at that addView
    // call.
    View root = inflater.inflate(R.layout.layout_pulse_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPulseFeaturesBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.tv_pulse_features_companion_app;
      // findChildViewById searches beneath rootView's children, so the root's own ID never
      // satisfies a lookup; null means no match anywhere below.
      TextView tvPulseFeaturesCompanionApp = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseFeaturesCompanionApp == null) {
        break missingId;
      }

      id = R.id.tv_pulse_features_intuitive_controls;
      TextView tvPulseFeaturesIntuitiveControls = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseFeaturesIntuitiveControls == null) {
        break missingId;
      }

      id = R.id.tv_pulse_features_ledlights;
      TextView tvPulseFeaturesLedlights = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseFeaturesLedlights == null) {
        break missingId;
      }

      id = R.id.tv_pulse_features_vibrating;
      TextView tvPulseFeaturesVibrating = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseFeaturesVibrating == null) {
        break missingId;
      }

      id = R.id.tv_pulse_features_wear_it_anywhere;
      TextView tvPulseFeaturesWearItAnywhere = ViewBindings.findChildViewById(rootView, id);
      if (tvPulseFeaturesWearItAnywhere == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast throws ClassCastException if the root
      // is not a LinearLayoutCompat.
      return new LayoutPulseFeaturesBinding((LinearLayoutCompat) rootView,
          tvPulseFeaturesCompanionApp, tvPulseFeaturesIntuitiveControls, tvPulseFeaturesLedlights,
          tvPulseFeaturesVibrating, tvPulseFeaturesWearItAnywhere);
    }
    // id still holds the lookup that failed. If the first three views are found but not the
    // vibrating one, id is R.id.tv_pulse_features_vibrating and the message ends with a name of
    // the form package:id/tv_pulse_features_vibrating.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
