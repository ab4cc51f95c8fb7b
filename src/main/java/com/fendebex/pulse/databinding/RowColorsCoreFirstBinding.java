/*
 * Holds typed references to the four TextViews of the row_colors_core_first layout, whose root is
 * a LinearLayout. Both inflate overloads end in bind, and bind can also wrap a view the caller has
 * already inflated. bind looks up each child by id and builds an instance only when all four are
 * found, so every public field is non-null. A missing child aborts with a NullPointerException
 * that names its resource.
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

public final class RowColorsCoreFirstBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView option1Core;

  @NonNull
  public final TextView option2Core;

  @NonNull
  public final TextView option3Core;

  @NonNull
  public final TextView option4Core;

  private RowColorsCoreFirstBinding(@NonNull LinearLayout rootView, @NonNull TextView option1Core,
      @NonNull TextView option2Core, @NonNull TextView option3Core,
      @NonNull TextView option4Core) {
    this.rootView = rootView;
    this.option1Core = option1Core;
    this.option2Core = option2Core;
    this.option3Core = option3Core;
    this.option4Core = option4Core;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowColorsCoreFirstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowColorsCoreFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater take layout parameters from the
    // parent and still return the layout's own root, which bind needs.
    View root = inflater.inflate(R.layout.row_colors_core_first, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowColorsCoreFirstBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is assigned before its lookup. If option2_core is absent, the break leaves id
      // equal to R.id.option2_core, and the message ends with that name in package:type/entry
      // form.
      id = R.id.option1_core;
      TextView option1Core = ViewBindings.findChildViewById(rootView, id);
      if (option1Core == null) {
        break missingId;
      }

      id = R.id.option2_core;
      TextView option2Core = ViewBindings.findChildViewById(rootView, id);
      if (option2Core == null) {
        break missingId;
      }

      id = R.id.option3_core;
      TextView option3Core = ViewBindings.findChildViewById(rootView, id);
      if (option3Core == null) {
        break missingId;
      }

      id = R.id.option4_core;
      TextView option4Core = ViewBindings.findChildViewById(rootView, id);
      if (option4Core == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new RowColorsCoreFirstBinding((LinearLayout) rootView, option1Core, option2Core,
          option3Core, option4Core);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
