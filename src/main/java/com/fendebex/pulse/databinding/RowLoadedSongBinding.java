/*
 * Binds the row_loaded_song layout: a RelativeLayout root with two TextViews and a separator view.
 * inflate builds the tree unattached, optionally adds it to the given parent, then passes the root
 * to bind. bind looks up the three children in order and throws a NullPointerException naming the
 * first missing id, so every field of a returned binding is set.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fendebex.pulse.R;

public final class RowLoadedSongBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView detailsView;

  /**
   * Typed as plain View, so a view of any kind with this id satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final TextView songNameView;

  private RowLoadedSongBinding(@NonNull RelativeLayout rootView, @NonNull TextView detailsView,
      @NonNull View separator, @NonNull TextView songNameView) {
    this.rootView = rootView;
    this.detailsView = detailsView;
    this.separator = separator;
    this.songNameView = songNameView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowLoadedSongBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowLoadedSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the attach happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.row_loaded_song, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowLoadedSongBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run detailsView, separator, then songNameView, so when several are missing the
    // earliest in that order is the one reported.
    missingId: {
      id = R.id.detailsView;
      TextView detailsView = rootView.findViewById(id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.songNameView;
      TextView songNameView = rootView.findViewById(id);
      if (songNameView == null) {
        break missingId;
      }

      // The root has to be a RelativeLayout for this cast to succeed.
      return new RowLoadedSongBinding((RelativeLayout) rootView, detailsView, separator,
          songNameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
