/*
 * Binds the item_song_picker layout, whose root FrameLayout is its only exposed view, so bind does
 * no child lookup and listItem and getRoot return the same view.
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

public final class ItemSongPickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout listItem;

  private ItemSongPickerBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout listItem) {
    this.rootView = rootView;
    this.listItem = listItem;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSongPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSongPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added afterwards only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_song_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSongPickerBinding bind(@NonNull View rootView) {
    // An explicit null check, since no lookup runs here that would otherwise fail on a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself serves as listItem; a root that is not a FrameLayout throws
    // ClassCastException here.
    FrameLayout listItem = (FrameLayout) rootView;

    return new ItemSongPickerBinding((FrameLayout) rootView, listItem);
  }
}
