/*
 * Binds a popup layout rooted at a CardView holding a single LinearLayout item, itemRemoveFromApp.
 * inflate passes the inflated root to bind, which resolves that item by id or throws.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class PopupUnpairDeviceBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final LinearLayout itemRemoveFromApp;

  private PopupUnpairDeviceBinding(@NonNull CardView rootView,
      @NonNull LinearLayout itemRemoveFromApp) {
    this.rootView = rootView;
    this.itemRemoveFromApp = itemRemoveFromApp;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupUnpairDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupUnpairDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added with addView when requested, which needs a non-null
    // parent in that case.
    View root = inflater.inflate(R.layout.popup_unpair_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupUnpairDeviceBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only way to reach the exception below is a missing
    // itemRemoveFromApp. The message then carries its full resource name from getResourceName.
    missingId: {
      id = R.id.itemRemoveFromApp;
      LinearLayout itemRemoveFromApp = ViewBindings.findChildViewById(rootView, id);
      if (itemRemoveFromApp == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CardView.
      return new PopupUnpairDeviceBinding((CardView) rootView, itemRemoveFromApp);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
