/*
 * Binds a list row layout whose root FrameLayout contains a CheckBox, an ImageView button and a
 * FrameLayout that wraps that button. bind resolves the three children by id and throws on the
 * first one missing. It reuses the root itself as listItem, so listItem and getRoot return the
 * same object.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowAllSongBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox addCheckBox;

  /**
   * Same view as rootView; bind sets it from the root rather than looking it up.
   */
  @NonNull
  public final FrameLayout listItem;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final FrameLayout moreButtonWrapView;

  private RowAllSongBinding(@NonNull FrameLayout rootView, @NonNull CheckBox addCheckBox,
      @NonNull FrameLayout listItem, @NonNull ImageView moreButton,
      @NonNull FrameLayout moreButtonWrapView) {
    this.rootView = rootView;
    this.addCheckBox = addCheckBox;
    this.listItem = listItem;
    this.moreButton = moreButton;
    this.moreButtonWrapView = moreButtonWrapView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowAllSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowAllSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added to parent only if attachToParent is true, so parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.row_all_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowAllSongBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.addCheckBox;
      CheckBox addCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (addCheckBox == null) {
        break missingId;
      }

      // No lookup or null check is needed because the root is the list item. The cast throws
      // ClassCastException if the root is not a FrameLayout, and this happens only after
      // addCheckBox was found.
      FrameLayout listItem = (FrameLayout) rootView;

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.moreButtonWrapView;
      FrameLayout moreButtonWrapView = ViewBindings.findChildViewById(rootView, id);
      if (moreButtonWrapView == null) {
        break missingId;
      }

      return new RowAllSongBinding((FrameLayout) rootView, addCheckBox, listItem, moreButton,
          moreButtonWrapView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
