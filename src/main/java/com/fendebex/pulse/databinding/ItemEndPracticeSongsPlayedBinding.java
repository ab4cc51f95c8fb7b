/*
 * Holds a song row with a title and a play-count text, both AppCompatTextView, inside a
 * LinearLayout root. bind fetches the play count first, then the title, and constructs the holder
 * only after both are non-null. A missing child makes it throw NullPointerException carrying that
 * child's resource name.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class ItemEndPracticeSongsPlayedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView tvSongNumberOfPlayed;

  @NonNull
  public final AppCompatTextView tvSongTitle;

  /**
   * Only bind calls this, so both text views are non-null on any instance.
   */
  private ItemEndPracticeSongsPlayedBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView tvSongNumberOfPlayed, @NonNull AppCompatTextView tvSongTitle) {
    this.rootView = rootView;
    this.tvSongNumberOfPlayed = tvSongNumberOfPlayed;
    this.tvSongTitle = tvSongTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEndPracticeSongsPlayedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEndPracticeSongsPlayedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_end_practice_songs_played, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEndPracticeSongsPlayedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If both children are missing, the message names tv_song_number_of_played, since it is
      // tried first.
      id = R.id.tv_song_number_of_played;
      AppCompatTextView tvSongNumberOfPlayed = ViewBindings.findChildViewById(rootView, id);
      if (tvSongNumberOfPlayed == null) {
        break missingId;
      }

      id = R.id.tv_song_title;
      AppCompatTextView tvSongTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTitle == null) {
        break missingId;
      }

      // ClassCastException results if the root is not a LinearLayout.
      return new ItemEndPracticeSongsPlayedBinding((LinearLayout) rootView, tvSongNumberOfPlayed,
          tvSongTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
