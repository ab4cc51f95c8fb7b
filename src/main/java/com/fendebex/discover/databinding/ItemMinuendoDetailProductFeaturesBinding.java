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

/**
 * Holds the four feature TextViews of item_minuendo_detail_product_features under a
 * LinearLayoutCompat root. All fields are set once in the constructor and never change.
 */
public final class ItemMinuendoDetailProductFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvMinuendoFeaturesBatteries;

  @NonNull
  public final TextView tvMinuendoFeaturesNatural;

  @NonNull
  public final TextView tvMinuendoFeaturesSafe;

  @NonNull
  public final TextView tvMinuendoFeaturesStepless;

  private ItemMinuendoDetailProductFeaturesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvMinuendoFeaturesBatteries,
      @NonNull TextView tvMinuendoFeaturesNatural, @NonNull TextView tvMinuendoFeaturesSafe,
      @NonNull TextView tvMinuendoFeaturesStepless) {
    this.rootView = rootView;
    this.tvMinuendoFeaturesBatteries = tvMinuendoFeaturesBatteries;
    this.tvMinuendoFeaturesNatural = tvMinuendoFeaturesNatural;
    this.tvMinuendoFeaturesSafe = tvMinuendoFeaturesSafe;
    this.tvMinuendoFeaturesStepless = tvMinuendoFeaturesStepless;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMinuendoDetailProductFeaturesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Detached inflate: the root's layout_* attributes are ignored because there is no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMinuendoDetailProductFeaturesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached so the returned view is the layout root bind expects. Attaching
    // is then done by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_minuendo_detail_product_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMinuendoDetailProductFeaturesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each id is stored before its search so the failure path can report exactly which view was
    // absent. Only the first missing one in this order is named.
    missingId: {
      id = R.id.tv_minuendo_features_batteries;
      TextView tvMinuendoFeaturesBatteries = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoFeaturesBatteries == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_features_natural;
      TextView tvMinuendoFeaturesNatural = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoFeaturesNatural == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_features_safe;
      TextView tvMinuendoFeaturesSafe = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoFeaturesSafe == null) {
        break missingId;
      }

      id = R.id.tv_minuendo_features_stepless;
      TextView tvMinuendoFeaturesStepless = ViewBindings.findChildViewById(rootView, id);
      if (tvMinuendoFeaturesStepless == null) {
        break missingId;
      }

      // ClassCastException here means the layout's root is not a LinearLayoutCompat.
      return new ItemMinuendoDetailProductFeaturesBinding((LinearLayoutCompat) rootView,
          tvMinuendoFeaturesBatteries, tvMinuendoFeaturesNatural, tvMinuendoFeaturesSafe,
          tvMinuendoFeaturesStepless);
    }
    // Turns the stored id into its resource name for the message. The exception type is
    // NullPointerException even though nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
