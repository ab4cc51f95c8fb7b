/*
 * Holds typed references to the TextViews option5Core through option8Core inside the
 * row_colors_core_second layout, whose root is a LinearLayout. Inflating goes through the
 * three-argument inflate, which hands the new root to bind. bind checks the four ids in turn and
 * returns an instance only once each one resolves. Otherwise it throws a NullPointerException that
 * names the first id it could not find.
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

public final class RowColorsCoreSecondBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option5Core;

  @NonNull
  public final TextView option6Core;

  @NonNull
  public final TextView option7Core;

  @NonNull
  public final TextView option8Core;

  private RowColorsCoreSecondBinding(@NonNull LinearLayout rootView,
      @NonNull TextView option5Core, @NonNull TextView option6Core, @NonNull TextView option7Core,
      @NonNull TextView option8Core) {
    this.rootView = rootView;
    this.option5Core = option5Core;
    this.option6Core = option6Core;
    this.option7Core = option7Core;
    this.option8Core = option8Core;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsCoreSecondBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsCoreSecondBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the inflated row rather than parent;
    // the parent is used only for layout parameters.
    View root = inflater.inflate(R.layout.row_colors_core_second, parent, false);
    // This manual attach needs a non-null parent when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsCoreSecondBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run from option5_core to option8_core. If option6_core and option8_core are both
      // absent, the break happens at option6_core, so the message names only that id.
      id = R.id.option5_core;
      TextView option5Core = ViewBindings.findChildViewById(rootView, id);
      if (option5Core == null) {
        break missingId;
      }

      id = R.id.option6_core;
      TextView option6Core = ViewBindings.findChildViewById(rootView, id);
      if (option6Core == null) {
        break missingId;
      }

      id = R.id.option7_core;
      TextView option7Core = ViewBindings.findChildViewById(rootView, id);
      if (option7Core == null) {
        break missingId;
      }

      id = R.id.option8_core;
      TextView option8Core = ViewBindings.findChildViewById(rootView, id);
      if (option8Core == null) {
        break missingId;
      }

      // This cast fails with ClassCastException if the layout's root is not a LinearLayout.
      return new RowColorsCoreSecondBinding((LinearLayout) rootView, option5Core, option6Core,
          option7Core, option8Core);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
