/*
 * Holds typed references to the TextViews option9Core through option12Core of the
 * row_colors_core_third layout, whose root is a LinearLayout. Both inflate overloads pass the
 * inflated root to bind, which resolves the four ids and constructs the binding only after all
 * four succeed. The lookups, the fields and the constructor arguments all list option10, option11
 * and option12 before option9. That order decides which missing id gets reported.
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

public final class RowColorsCoreThirdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option10Core;

  @NonNull
  public final TextView option11Core;

  @NonNull
  public final TextView option12Core;

  @NonNull
  public final TextView option9Core;

  private RowColorsCoreThirdBinding(@NonNull LinearLayout rootView, @NonNull TextView option10Core,
      @NonNull TextView option11Core, @NonNull TextView option12Core,
      @NonNull TextView option9Core) {
    this.rootView = rootView;
    this.option10Core = option10Core;
    this.option11Core = option11Core;
    this.option12Core = option12Core;
    this.option9Core = option9Core;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsCoreThirdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsCoreThirdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout root; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.row_colors_core_third, parent, false);
    // With attachToParent true, parent must not be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsCoreThirdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // option9_core is checked last. If option9_core and option10_core are both missing, the
      // break leaves id at R.id.option10_core, and the exception names option10_core.
      id = R.id.option10_core;
      TextView option10Core = ViewBindings.findChildViewById(rootView, id);
      if (option10Core == null) {
        break missingId;
      }

      id = R.id.option11_core;
      TextView option11Core = ViewBindings.findChildViewById(rootView, id);
      if (option11Core == null) {
        break missingId;
      }

      id = R.id.option12_core;
      TextView option12Core = ViewBindings.findChildViewById(rootView, id);
      if (option12Core == null) {
        break missingId;
      }

      id = R.id.option9_core;
      TextView option9Core = ViewBindings.findChildViewById(rootView, id);
      if (option9Core == null) {
        break missingId;
      }

      // The argument order follows the constructor, with option9Core last. The cast requires a
      // LinearLayout root.
      return new RowColorsCoreThirdBinding((LinearLayout) rootView, option10Core, option11Core,
          option12Core, option9Core);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
