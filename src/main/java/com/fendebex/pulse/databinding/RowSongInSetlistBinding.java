/*
 * Binds row_song_in_setlist, whose FrameLayout root also serves as the list item and holds one
 * required more button. inflate creates the tree and always calls bind. bind looks up that button
 * and throws with its resource name if it is absent.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSongInSetlistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView; bind fills both from one cast of the root.
   */
  @NonNull
  public final FrameLayout listItem;

  @NonNull
  public final ImageView moreButton;

  private RowSongInSetlistBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout listItem,
      @NonNull ImageView moreButton) {
    this.rootView = rootView;
    this.listItem = listItem;
    this.moreButton = moreButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSongInSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSongInSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_song_in_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSongInSetlistBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a FrameLayout throws ClassCastException
      // before the button is searched for.
      FrameLayout frameLayout = (FrameLayout) rootView;

      id = R.id.moreButton;
      // This is the only lookup, so the error below can only ever name moreButton.
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      // The second cast of the same root yields the same object as frameLayout.
      return new RowSongInSetlistBinding((FrameLayout) rootView, frameLayout, moreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
