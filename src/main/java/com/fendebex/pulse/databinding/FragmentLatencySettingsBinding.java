/*
 * Gives typed, final references to the twelve required views of layout fragment_latency_settings,
 * including a nested ConstraintLayout, two Guideline helpers, a seek bar and a custom
 * AccentsMarker. The inflate overloads inflate that layout without attaching it through the
 * inflater, optionally add the root to a parent, and then delegate to bind. bind finds each view
 * by ID in declaration order, stops at the first absent one and reports it by resource name; only
 * a fully resolved tree produces an instance.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.metronome.views.AccentsMarker;

public final class FragmentLatencySettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clSeekBar;

  @NonNull
  public final Guideline glLeftMain;

  @NonNull
  public final Guideline glRightMain;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final ImageView ivNegative;

  @NonNull
  public final ImageView ivPositive;

  @NonNull
  public final AppCompatSeekBar sbLatency;

  @NonNull
  public final TextView textView;

  @NonNull
  public final MaterialButton tvReset;

  @NonNull
  public final AccentsMarker vAccent;

  @NonNull
  public final TextView valueView;

  @NonNull
  public final View viewShadow;

  private FragmentLatencySettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clSeekBar, @NonNull Guideline glLeftMain,
      @NonNull Guideline glRightMain, @NonNull HeaderView headerView, @NonNull ImageView ivNegative,
      @NonNull ImageView ivPositive, @NonNull AppCompatSeekBar sbLatency,
      @NonNull TextView textView, @NonNull MaterialButton tvReset, @NonNull AccentsMarker vAccent,
      @NonNull TextView valueView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.clSeekBar = clSeekBar;
    this.glLeftMain = glLeftMain;
    this.glRightMain = glRightMain;
    this.headerView = headerView;
    this.ivNegative = ivNegative;
    this.ivPositive = ivPositive;
    this.sbLatency = sbLatency;
    this.textView = textView;
    this.tvReset = tvReset;
    this.vAccent = vAccent;
    this.valueView = valueView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLatencySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with no parent and no attaching, so the returned
    // root is not in any hierarchy yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLatencySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_latency_settings, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLatencySettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its ID to report it below.
    int id;
    // With twelve lookups in this order, a layout missing both sbLatency and valueView reports
    // only sbLatency, because the block is left at the first null and later IDs are never
    // searched.
    missingId: {
      id = R.id.clSeekBar;
      // The lookup is generic, so its result is cast to the local's declared type; a view of
      // another class under this ID throws ClassCastException here instead of reaching the
      // missing-view report.
      ConstraintLayout clSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (clSeekBar == null) {
        break missingId;
      }

      id = R.id.glLeftMain;
      Guideline glLeftMain = ViewBindings.findChildViewById(rootView, id);
      if (glLeftMain == null) {
        break missingId;
      }

      id = R.id.glRightMain;
      Guideline glRightMain = ViewBindings.findChildViewById(rootView, id);
      if (glRightMain == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.ivNegative;
      ImageView ivNegative = ViewBindings.findChildViewById(rootView, id);
      if (ivNegative == null) {
        break missingId;
      }

      id = R.id.ivPositive;
      ImageView ivPositive = ViewBindings.findChildViewById(rootView, id);
      if (ivPositive == null) {
        break missingId;
      }

      id = R.id.sbLatency;
      AppCompatSeekBar sbLatency = ViewBindings.findChildViewById(rootView, id);
      if (sbLatency == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tvReset;
      MaterialButton tvReset = ViewBindings.findChildViewById(rootView, id);
      if (tvReset == null) {
        break missingId;
      }

      id = R.id.vAccent;
      AccentsMarker vAccent = ViewBindings.findChildViewById(rootView, id);
      if (vAccent == null) {
        break missingId;
      }

      id = R.id.valueView;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // Reached only when all twelve locals are non-null; the root cast assumes the layout's top
      // element is a ConstraintLayout.
      return new FragmentLatencySettingsBinding((ConstraintLayout) rootView, clSeekBar, glLeftMain,
          glRightMain, headerView, ivNegative, ivPositive, sbLatency, textView, tvReset, vAccent,
          valueView, viewShadow);
    }
    // Gives "package:type/name", e.g. "Missing required view with ID:
    // com.fendebex.pulse:id/sbLatency".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
