/*
 * Wraps the row_instructors layout, a LinearLayout root holding one RecyclerView, and gives typed
 * access to both. Either inflate overload inflates the layout and passes the root to bind. bind
 * looks up the list by id and builds the binding, and it can also be called on a view inflated
 * elsewhere.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowInstructorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView listInstructors;

  private RowInstructorsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView listInstructors) {
    this.rootView = rootView;
    this.listInstructors = listInstructors;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowInstructorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowInstructorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the row root rather than the parent, which is
    // what inflate returns when it attaches. The parent still supplies layout params. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.row_instructors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowInstructorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_instructors;
      RecyclerView listInstructors = ViewBindings.findChildViewById(rootView, id);
      if (listInstructors == null) {
        break missingId;
      }

      return new RowInstructorsBinding((LinearLayout) rootView, listInstructors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
