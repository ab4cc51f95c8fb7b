/*
 * Gives typed access to the layout_core_two_features layout: a LinearLayoutCompat root and five
 * text views, four of which use the same ids as the core features layout plus a tracking view.
 * inflate builds the tree and bind resolves the children once, in a fixed order. Binding fails
 * with a NullPointerException carrying the resource name of the first absent id. The public final
 * fields are then read directly by callers.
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

public final class LayoutCoreTwoFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvCoreFeaturesMulti;

  @NonNull
  public final TextView tvCoreFeaturesSmartWatch;

  @NonNull
  public final TextView tvCoreFeaturesTempo;

  @NonNull
  public final TextView tvCoreFeaturesVibrating;

  @NonNull
  public final TextView tvCoreTracking;

  /**
   * Private, so every instance is created by bind with all five text views already verified as
   * present.
   */
  private LayoutCoreTwoFeaturesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvCoreFeaturesMulti, @NonNull TextView tvCoreFeaturesSmartWatch,
      @NonNull TextView tvCoreFeaturesTempo, @NonNull TextView tvCoreFeaturesVibrating,
      @NonNull TextView tvCoreTracking) {
    this.rootView = rootView;
    this.tvCoreFeaturesMulti = tvCoreFeaturesMulti;
    this.tvCoreFeaturesSmartWatch = tvCoreFeaturesSmartWatch;
    this.tvCoreFeaturesTempo = tvCoreFeaturesTempo;
    this.tvCoreFeaturesVibrating = tvCoreFeaturesVibrating;
    this.tvCoreTracking = tvCoreTracking;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoreTwoFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreTwoFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only shapes layout params, and attaching is left to
    // addView. A true attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_core_two_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoFeaturesBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and leaves id naming the view whose
    // lookup returned null.
    missingId: {
      id = R.id.tv_core_features_multi;
      TextView tvCoreFeaturesMulti = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFeaturesMulti == null) {
        break missingId;
      }

      id = R.id.tv_core_features_smart_watch;
      TextView tvCoreFeaturesSmartWatch = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFeaturesSmartWatch == null) {
        break missingId;
      }

      id = R.id.tv_core_features_tempo;
      TextView tvCoreFeaturesTempo = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFeaturesTempo == null) {
        break missingId;
      }

      id = R.id.tv_core_features_vibrating;
      TextView tvCoreFeaturesVibrating = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFeaturesVibrating == null) {
        break missingId;
      }

      // tv_core_tracking is resolved last. If it is missing while the other four exist, the
      // message names this id alone.
      id = R.id.tv_core_tracking;
      TextView tvCoreTracking = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreTracking == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind receives a root that is not a
      // LinearLayoutCompat.
      return new LayoutCoreTwoFeaturesBinding((LinearLayoutCompat) rootView, tvCoreFeaturesMulti,
          tvCoreFeaturesSmartWatch, tvCoreFeaturesTempo, tvCoreFeaturesVibrating, tvCoreTracking);
    }
    // getResourceName turns the failing integer id into its package-qualified resource name, so
    // the exception identifies the absent view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
