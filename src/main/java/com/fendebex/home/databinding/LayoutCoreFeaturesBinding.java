/*
 * Turns the layout_core_features layout into an object with a LinearLayoutCompat root and four
 * text views. inflate creates the views and bind resolves them by id. Lookups happen once, in the
 * order the fields are declared. The first absent view stops binding with a NullPointerException
 * whose message carries that view's resource name.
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

public final class LayoutCoreFeaturesBinding implements ViewBinding {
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
   * Private, so construction goes through bind and all four references are checked first.
   */
  private LayoutCoreFeaturesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvCoreFeaturesMulti, @NonNull TextView tvCoreFeaturesSmartWatch,
      @NonNull TextView tvCoreFeaturesTempo, @NonNull TextView tvCoreFeaturesVibrating) {
    this.rootView = rootView;
    this.tvCoreFeaturesMulti = tvCoreFeaturesMulti;
    this.tvCoreFeaturesSmartWatch = tvCoreFeaturesSmartWatch;
    this.tvCoreFeaturesTempo = tvCoreFeaturesTempo;
    this.tvCoreFeaturesVibrating = tvCoreFeaturesVibrating;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutCoreFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root is neither attached nor given parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutCoreFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is kept false so the inflater only borrows the parent for layout params. addView then
    // attaches on request, and a true attachToParent requires parent to be non-null.
    View root = inflater.inflate(R.layout.layout_core_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutCoreFeaturesBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each lookup is what lets the throw below name the exact view that broke
    // out of this block.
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

      // The vibrating text view is looked up last. If it alone is missing, id is
      // R.id.tv_core_features_vibrating when the break happens.
      id = R.id.tv_core_features_vibrating;
      TextView tvCoreFeaturesVibrating = ViewBindings.findChildViewById(rootView, id);
      if (tvCoreFeaturesVibrating == null) {
        break missingId;
      }

      // ClassCastException is thrown if the root is not a LinearLayoutCompat.
      return new LayoutCoreFeaturesBinding((LinearLayoutCompat) rootView, tvCoreFeaturesMulti,
          tvCoreFeaturesSmartWatch, tvCoreFeaturesTempo, tvCoreFeaturesVibrating);
    }
    // Reached only via break; the resource name of the missing id becomes part of the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
