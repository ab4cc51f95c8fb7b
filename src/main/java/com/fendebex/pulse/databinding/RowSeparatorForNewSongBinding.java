/*
 * Binds the row_separator_for_new_song layout, whose root is a FrameLayout and which exposes no
 * child views. inflate creates the root, and bind wraps it after a null check.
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

public final class RowSeparatorForNewSongBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private RowSeparatorForNewSongBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSeparatorForNewSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSeparatorForNewSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and then adding to parent keeps the returned view as the FrameLayout
    // itself. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.row_separator_for_new_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSeparatorForNewSongBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that passes the null check but is not a FrameLayout fails this cast with
    // ClassCastException.
    return new RowSeparatorForNewSongBinding((FrameLayout) rootView);
  }
}
