/*
 * Wraps the toolbar_library layout, whose root view is the Toolbar. bind exposes that root both
 * through getRoot and as the toolbar field, with no child lookups.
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

public final class ToolbarLibraryBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final Toolbar toolbar;

  private ToolbarLibraryBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind gets the Toolbar root. When attachToParent is
    // true, parent must be non-null.
    View root = inflater.inflate(R.layout.toolbar_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarLibraryBinding bind(@NonNull View rootView) {
    // The explicit null check gives a NullPointerException with the message rootView, since
    // nothing else would dereference the argument before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The toolbar field aliases the root, so a non-Toolbar root throws ClassCastException.
    Toolbar toolbar = (Toolbar) rootView;

    return new ToolbarLibraryBinding((Toolbar) rootView, toolbar);
  }
}
