/*
 * Binds row_song_details, a LinearLayout root with two text views. Besides its own inflate and
 * bind, RowSongBinding calls this bind on its included details view. bind throws with the resource
 * name of the first text view it cannot find.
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

public final class RowSongDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both text views are required: bind builds an instance only after each lookup returns non-null.
   */
  @NonNull
  public final TextView detailsView;

  @NonNull
  public final TextView songNameView;

  private RowSongDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView detailsView,
      @NonNull TextView songNameView) {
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
  public static RowSongDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSongDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A true attach flag adds the root to the parent here, so a parent must then be given.
    View root = inflater.inflate(R.layout.row_song_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSongDetailsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // detailsView is checked before songNameView, so if both are missing only detailsView
      // appears in the message.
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

      // The root is cast last. A root of another type throws ClassCastException instead of the
      // missing-view error.
      return new RowSongDetailsBinding((LinearLayout) rootView, detailsView, songNameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
