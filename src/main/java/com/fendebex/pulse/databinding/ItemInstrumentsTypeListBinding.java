/*
 * Binds a list row whose LinearLayoutCompat root contains a title TextView and a plain View, and
 * exposes both as non-null fields. inflate creates the tree and defers to bind, which checks the
 * two children in a fixed order before building the object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemInstrumentsTypeListBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final TextView tvInstrumentListTitle;

  @NonNull
  public final View vInstrument;

  /**
   * Only bind calls this, so all three arguments are already known to be non-null.
   */
  private ItemInstrumentsTypeListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView tvInstrumentListTitle, @NonNull View vInstrument) {
    this.rootView = rootView;
    this.tvInstrumentListTitle = tvInstrumentListTitle;
    this.vInstrument = vInstrument;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstrumentsTypeListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached and its own layout attributes are
    // not applied against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstrumentsTypeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below so that bind always receives the root that was
    // inflated, not the parent.
    View root = inflater.inflate(R.layout.item_instruments_type_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInstrumentsTypeListBinding bind(@NonNull View rootView) {
    // Looks up each required child; on the first missing one, reports its resource name.
    int id;
    // The title is looked up first, then the view. The first null breaks out with id still holding
    // that view's ID.
    missingId: {
      id = R.id.tv_instrument_list_title;
      TextView tvInstrumentListTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentListTitle == null) {
        break missingId;
      }

      id = R.id.v_instrument;
      View vInstrument = ViewBindings.findChildViewById(rootView, id);
      if (vInstrument == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a LinearLayoutCompat; any other root throws
      // ClassCastException even when both children exist.
      return new ItemInstrumentsTypeListBinding((LinearLayoutCompat) rootView, tvInstrumentListTitle,
          vInstrument);
    }
    // Turns the failing ID into its resource name. For example, if only the second lookup failed,
    // the message ends with v_instrument.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
