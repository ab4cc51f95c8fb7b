/*
 * Binds a row layout whose ConstraintLayout root holds a RecyclerView and a TextView, and exposes
 * both as non-null fields. inflate builds the view tree and passes it to bind. bind looks up the
 * two children in order and throws with the name of the first one it cannot find.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemInstrumentTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvInstrumentsType;

  @NonNull
  public final TextView tvInstrumentFamily;

  /**
   * Reachable only through bind, after both children have been found.
   */
  private ItemInstrumentTypeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvInstrumentsType, @NonNull TextView tvInstrumentFamily) {
    this.rootView = rootView;
    this.rvInstrumentsType = rvInstrumentsType;
    this.tvInstrumentFamily = tvInstrumentFamily;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstrumentTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstrumentTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only to shape the layout params. Attaching is done separately below, so the
    // returned root is the row itself, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_instrument_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInstrumentTypeBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // id tracks the lookup in progress so the shared error path after the block can name it. For
    // example, if the RecyclerView is present but the TextView is not, id equals
    // R.id.tv_instrument_family when the block is left.
    missingId: {
      id = R.id.rv_instruments_type;
      RecyclerView rvInstrumentsType = ViewBindings.findChildViewById(rootView, id);
      if (rvInstrumentsType == null) {
        break missingId;
      }

      id = R.id.tv_instrument_family;
      TextView tvInstrumentFamily = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentFamily == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here even when both children exist.
      return new ItemInstrumentTypeBinding((ConstraintLayout) rootView, rvInstrumentsType,
          tvInstrumentFamily);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
