/*
 * Wraps the layout_pulse_features layout in an object holding its LinearLayoutCompat root and five
 * TextView children found by id. Both inflate overloads end in bind, and a view that was already
 * inflated can also go straight to bind. bind looks up each child once and throws at the first one
 * it cannot find, so every field of a returned instance is non-null.
 */
package com.fendebex.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.home.R;

public final class LayoutPulseFeaturesBinding implements ViewBinding {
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

  /**
   * Private, so the only caller is bind, and only after all five lookups have succeeded.
   */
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
    // A null parent means the root gets no layout params from a container and is not attached
    // anywhere; the caller must add getRoot() to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutPulseFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params. Attachment is
    // done separately below, so this call returns the layout's own root, which is what bind casts.
    View root = inflater.inflate(R.layout.layout_pulse_features, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutPulseFeaturesBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block and set before each lookup, so after a break it
    // still holds the id of the first child that was not found.
    int id;
    missingId: {
      id = R.id.tv_pulse_features_companion_app;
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

      // Casting to LinearLayoutCompat throws ClassCastException for any other root type, even if
      // every child was found.
      return new LayoutPulseFeaturesBinding((LinearLayoutCompat) rootView,
          tvPulseFeaturesCompanionApp, tvPulseFeaturesIntuitiveControls, tvPulseFeaturesLedlights,
          tvPulseFeaturesVibrating, tvPulseFeaturesWearItAnywhere);
    }
    // Reached only through a break. The id is turned into its resource name for the message, so a
    // missing tv_pulse_features_vibrating is reported by name and no partial binding is returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
