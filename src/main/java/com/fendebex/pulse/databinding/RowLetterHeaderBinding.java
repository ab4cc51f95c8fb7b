/*
 * Binds the row_letter_header layout, a FrameLayout root with one TextView, letterView. inflate
 * creates the root and calls bind, which finds letterView by id. If letterView is absent, bind
 * throws a NullPointerException naming the id.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowLetterHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView letterView;

  private RowLetterHeaderBinding(@NonNull FrameLayout rootView, @NonNull TextView letterView) {
    this.rootView = rootView;
    this.letterView = letterView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowLetterHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowLetterHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in this call so the returned view is the FrameLayout row itself. Adding
    // it to parent afterwards places it as attaching would, while still handing bind the right
    // view. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.row_letter_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowLetterHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.letterView;
      TextView letterView = ViewBindings.findChildViewById(rootView, id);
      if (letterView == null) {
        break missingId;
      }

      return new RowLetterHeaderBinding((FrameLayout) rootView, letterView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
