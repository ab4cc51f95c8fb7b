/*
 * Wraps the toolbar_black layout, whose root is itself the Toolbar. bind does no child lookup and
 * exposes the same object twice: through getRoot and as blackToolbar.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class ToolbarBlackBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar blackToolbar;

  private ToolbarBlackBinding(@NonNull Toolbar rootView, @NonNull Toolbar blackToolbar) {
    this.rootView = rootView;
    this.blackToolbar = blackToolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBlackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarBlackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the Toolbar root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.toolbar_black, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBlackBinding bind(@NonNull View rootView) {
    // With no lookup to touch rootView, this explicit check turns a null argument into a
    // NullPointerException with the message rootView, before the cast runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This is the same object as the root, so a root of any other type throws ClassCastException.
    Toolbar blackToolbar = (Toolbar) rootView;

    return new ToolbarBlackBinding((Toolbar) rootView, blackToolbar);
  }
}
