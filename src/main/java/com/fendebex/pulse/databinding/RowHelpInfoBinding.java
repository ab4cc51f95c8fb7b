/*
 * Binds the row_help_info layout, a FrameLayout root holding one TextView. inflate creates the
 * tree unattached, optionally adds it to the parent, then bind looks up the text view and throws a
 * NullPointerException naming its id if it is absent.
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

import com.fendebex.pulse.R;

public final class RowHelpInfoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView textView;

  private RowHelpInfoBinding(@NonNull FrameLayout rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowHelpInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowHelpInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_help_info, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true, because addView is called on
      // it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowHelpInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A failed lookup breaks out to the throw below; success returns from inside the block.
    missingId: {
      id = com.shopify.sample.R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      // Casting the root means a root that is not a FrameLayout throws ClassCastException here.
      return new RowHelpInfoBinding((FrameLayout) rootView, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
