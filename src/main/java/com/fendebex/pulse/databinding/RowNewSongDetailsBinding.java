/*
 * Binds the row_new_song_details layout, a LinearLayout root with two TextViews for the song name
 * and its details. inflate builds the root and passes it to bind, which finds detailsView first
 * and then songNameView. bind returns a binding only when both exist, and otherwise throws a
 * NullPointerException naming the first id not found.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowNewSongDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailsView;

  @NonNull
  public final TextView songNameView;

  private RowNewSongDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView detailsView, @NonNull TextView songNameView) {
    this.rootView = rootView;
    this.detailsView = detailsView;
    this.songNameView = songNameView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowNewSongDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowNewSongDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added to parent by hand so that bind receives the row
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.row_new_song_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowNewSongDetailsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.detailsView;
      TextView detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.songNameView;
      TextView songNameView = ViewBindings.findChildViewById(rootView, id);
      if (songNameView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException.
      return new RowNewSongDetailsBinding((LinearLayout) rootView, detailsView, songNameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
