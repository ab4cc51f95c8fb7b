/*
 * Holds typed references to the LinearLayoutCompat root and five text views of the
 * item_wave_pro_detail_product_features layout. Callers get an instance from inflate, which
 * inflates and then binds, or from bind on a view they already have. bind checks each child in
 * turn and fails fast with a NullPointerException carrying the resource name of the first absent
 * id.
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

public final class ItemWaveProDetailProductFeaturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvAccessories;

  @NonNull
  public final TextView tvAudio;

  @NonNull
  public final TextView tvErgonomic;

  @NonNull
  public final TextView tvNoise;

  @NonNull
  public final TextView tvZeroLatency;

  /**
   * Reached only from bind, so every field is non-null once an instance exists.
   */
  private ItemWaveProDetailProductFeaturesBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvAccessories, @NonNull TextView tvAudio, @NonNull TextView tvErgonomic,
      @NonNull TextView tvNoise, @NonNull TextView tvZeroLatency) {
    this.rootView = rootView;
    this.tvAccessories = tvAccessories;
    this.tvAudio = tvAudio;
    this.tvErgonomic = tvErgonomic;
    this.tvNoise = tvNoise;
    this.tvZeroLatency = tvZeroLatency;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWaveProDetailProductFeaturesBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach; the caller places getRoot() in a
    // container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWaveProDetailProductFeaturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. Giving it the parent only shapes the root's layout
    // params, and the explicit addView does the attaching, so a null parent with attachToParent
    // true is not allowed.
    View root = inflater.inflate(R.layout.item_wave_pro_detail_product_features, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWaveProDetailProductFeaturesBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the view being looked up, so the code after the block can name whichever lookup
    // broke out.
    missingId: {
      id = R.id.tvAccessories;
      TextView tvAccessories = ViewBindings.findChildViewById(rootView, id);
      if (tvAccessories == null) {
        break missingId;
      }

      id = R.id.tvAudio;
      TextView tvAudio = ViewBindings.findChildViewById(rootView, id);
      if (tvAudio == null) {
        break missingId;
      }

      id = R.id.tvErgonomic;
      TextView tvErgonomic = ViewBindings.findChildViewById(rootView, id);
      if (tvErgonomic == null) {
        break missingId;
      }

      // As an example, if tvAccessories, tvAudio and tvErgonomic resolve but tvNoise does not, id
      // equals R.id.tvNoise at the break, and the message names that id.
      id = R.id.tvNoise;
      TextView tvNoise = ViewBindings.findChildViewById(rootView, id);
      if (tvNoise == null) {
        break missingId;
      }

      id = R.id.tvZeroLatency;
      TextView tvZeroLatency = ViewBindings.findChildViewById(rootView, id);
      if (tvZeroLatency == null) {
        break missingId;
      }

      // ClassCastException results here if the bound root is not a LinearLayoutCompat.
      return new ItemWaveProDetailProductFeaturesBinding((LinearLayoutCompat) rootView,
          tvAccessories, tvAudio, tvErgonomic, tvNoise, tvZeroLatency);
    }
    // getResourceName resolves the integer id through the root's Resources, so the exception
    // message shows a name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
