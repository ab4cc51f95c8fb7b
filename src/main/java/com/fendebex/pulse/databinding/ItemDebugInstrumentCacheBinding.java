/*
 * Binds a card item whose root is a MaterialCardView holding a single text view, tvInstrumentDump.
 * inflate routes through bind, which looks up that one child and either builds the holder or
 * throws NullPointerException naming the missing id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fendebex.pulse.R;

public final class ItemDebugInstrumentCacheBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvInstrumentDump;

  /**
   * Reached only from bind, after the child lookup has returned non-null.
   */
  private ItemDebugInstrumentCacheBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvInstrumentDump) {
    this.rootView = rootView;
    this.tvInstrumentDump = tvInstrumentDump;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebugInstrumentCacheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebugInstrumentCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_debug_instrument_cache, parent, false);
    // addView on a null parent throws, so a true attachToParent needs a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebugInstrumentCacheBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.tvInstrumentDump;
      TextView tvInstrumentDump = ViewBindings.findChildViewById(rootView, id);
      if (tvInstrumentDump == null) {
        break missingId;
      }

      // Fails with ClassCastException when the root is not a MaterialCardView.
      return new ItemDebugInstrumentCacheBinding((MaterialCardView) rootView, tvInstrumentDump);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
