/*
 * Wraps the view_accents_content layout: a LinearLayout root holding one required
 * AccentItemsGroup, exposed as accentsView. inflate creates the tree and hands it to bind. bind
 * throws a NullPointerException naming accentsView if that view is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.views.AccentItemsGroup;

public final class ViewAccentsContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AccentItemsGroup accentsView;

  private ViewAccentsContentBinding(@NonNull LinearLayout rootView,
      @NonNull AccentItemsGroup accentsView) {
    this.rootView = rootView;
    this.accentsView = accentsView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAccentsContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAccentsContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the LinearLayout root. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_accents_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAccentsContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.accentsView;
      // A view with this id that is not an AccentItemsGroup throws ClassCastException here, not
      // the missing-id exception.
      AccentItemsGroup accentsView = ViewBindings.findChildViewById(rootView, id);
      if (accentsView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws.
      return new ViewAccentsContentBinding((LinearLayout) rootView, accentsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
