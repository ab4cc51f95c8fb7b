/*
 * Wraps the row_setlist layout so callers reach its image, more button and two text views through
 * typed fields instead of repeated lookups. Either inflate overload creates the view tree and
 * hands it to bind, which resolves each child by id and then builds the instance. bind can also be
 * called on its own for a view inflated elsewhere. The root also serves as the list item, so both
 * of those fields hold the same FrameLayout.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSetlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  /**
   * Same object as rootView, because bind casts the root into this field rather than looking up a
   * child.
   */
  @NonNull
  public final FrameLayout listItem;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final TextView numberOfSongsView;

  @NonNull
  public final TextView setlistNameView;

  private RowSetlistBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull FrameLayout listItem, @NonNull ImageView moreButton,
      @NonNull TextView numberOfSongsView, @NonNull TextView setlistNameView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.listItem = listItem;
    this.moreButton = moreButton;
    this.numberOfSongsView = numberOfSongsView;
    this.setlistNameView = setlistNameView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false, so the inflater takes layout parameters from it
    // without attaching the view. Attaching happens here instead, so a true flag needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSetlistBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in a fixed order and id is set before each one. If two views are missing, the
      // error names the first, here imageView.
      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root needs no lookup, but a root that is not a FrameLayout fails here with
      // ClassCastException rather than with the missing-view error.
      FrameLayout listItem = (FrameLayout) rootView;

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.numberOfSongsView;
      TextView numberOfSongsView = ViewBindings.findChildViewById(rootView, id);
      if (numberOfSongsView == null) {
        break missingId;
      }

      id = R.id.setlistNameView;
      TextView setlistNameView = ViewBindings.findChildViewById(rootView, id);
      if (setlistNameView == null) {
        break missingId;
      }

      return new RowSetlistBinding((FrameLayout) rootView, imageView, listItem, moreButton,
          numberOfSongsView, setlistNameView);
    }
    // Turns the numeric id into its resource name, so the message shows the package:type/entry
    // form, ending for example in id/moreButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
