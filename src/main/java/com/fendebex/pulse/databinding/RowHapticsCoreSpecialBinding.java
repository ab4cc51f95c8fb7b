/*
 * Binds the row_haptics_core_special layout, a LinearLayout root with a single TextView, option1.
 * bind makes one lookup: if option1 is found it builds the holder, and otherwise it throws a
 * NullPointerException whose message carries the full resource name of option1.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowHapticsCoreSpecialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option1;

  private RowHapticsCoreSpecialBinding(@NonNull LinearLayout rootView, @NonNull TextView option1) {
    this.rootView = rootView;
    this.option1 = option1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHapticsCoreSpecialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHapticsCoreSpecialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so root is this layout's own root view; the attaching below
    // needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.row_haptics_core_special, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHapticsCoreSpecialBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.option1;
      TextView option1 = ViewBindings.findChildViewById(rootView, id);
      if (option1 == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new RowHapticsCoreSpecialBinding((LinearLayout) rootView, option1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
