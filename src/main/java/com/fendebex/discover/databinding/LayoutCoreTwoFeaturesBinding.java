/*
 * Binds the layout_core_two_features layout, a LinearLayoutCompat with five text views: the four
 * core-feature IDs that LayoutCoreFeaturesBinding also uses, plus tv_core_tracking. Both inflate
 * overloads produce the tree and pass it to bind. bind resolves each ID beneath that root and
 * returns a holder whose fields never change, or throws naming the first ID it could not find.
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

  /**
   * This is the one view this binding has beyond LayoutCoreFeaturesBinding, so a layout missing
   * tv_core_tracking fails here even though it would bind there.
   */
  @NonNull
  public final TextView tvCoreTracking;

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
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreTwoFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout parameters. Attaching is left to the next step, so
    // it happens only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_core_two_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreTwoFeaturesBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so after a break the throw below reports exactly the
    // view that failed. Because tv_core_tracking is checked last, it is reported only when the
    // four earlier views exist.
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

      id = R.id.tv_core_tracking;
      TextView tvCoreTracking = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreTracking == null) {
        break missingId;
      }

      return new LayoutCoreTwoFeaturesBinding((LinearLayoutCompat) rootView, tvCoreFeaturesMulti,
          tvCoreFeaturesSmartWatch, tvCoreFeaturesTempo, tvCoreFeaturesVibrating, tvCoreTracking);
    }
    // Looking up the resource name needs the root's Resources, which is why the message is built
    // from rootView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
