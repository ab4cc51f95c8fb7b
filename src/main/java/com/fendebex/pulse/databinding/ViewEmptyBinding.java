/*
 * Binds R.layout.view_empty, whose root is a bare FrameLayout with nothing to look up, so
 * emptyLayout and getRoot both return the root view itself.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class ViewEmptyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout emptyLayout;

  private ViewEmptyBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout emptyLayout) {
    this.rootView = rootView;
    this.emptyLayout = emptyLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the FrameLayout root rather than parent, which the cast in bind relies
    // on.
    View root = inflater.inflate(R.layout.view_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEmptyBinding bind(@NonNull View rootView) {
    // No child lookup runs here that would touch rootView, so a null root is caught explicitly and
    // reported with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout emptyLayout = (FrameLayout) rootView;

    return new ViewEmptyBinding((FrameLayout) rootView, emptyLayout);
  }
}
