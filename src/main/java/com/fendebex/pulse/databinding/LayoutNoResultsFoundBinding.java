/*
 * Binds the no-results layout, whose LinearLayout root is its only bound view. There are no child
 * lookups, so bind cannot report a missing id. It fails only on a null root, with a
 * NullPointerException, or on a root that is not a LinearLayout, with a ClassCastException.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class LayoutNoResultsFoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout noResultsFound;

  private LayoutNoResultsFoundBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout noResultsFound) {
    this.rootView = rootView;
    this.noResultsFound = noResultsFound;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNoResultsFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes the root's layout params. When attachToParent is true, addView is
   * called on it afterwards, so it must be non-null.
   */
  @NonNull
  public static LayoutNoResultsFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_no_results_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNoResultsFoundBinding bind(@NonNull View rootView) {
    // With no lookup, nothing else dereferences rootView before the cast, and casting null
    // succeeds in Java. This check is what turns a null root into an exception.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // noResultsFound and getRoot return the same LinearLayout.
    LinearLayout noResultsFound = (LinearLayout) rootView;

    return new LayoutNoResultsFoundBinding((LinearLayout) rootView, noResultsFound);
  }
}
