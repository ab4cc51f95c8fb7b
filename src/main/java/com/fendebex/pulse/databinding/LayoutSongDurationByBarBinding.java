/*
 * Binds the song-duration-by-bar layout, a ConstraintLayout root holding barPicker (a
 * NumberPicker), the TextView barTextView and the Guideline centerView. inflate passes the new
 * tree to bind. bind checks the three children in order and either returns the holder or throws
 * naming the first one missing. The root is reused as clSongDurationByBar.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class LayoutSongDurationByBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NumberPicker barPicker;

  @NonNull
  public final TextView barTextView;

  /**
   * A Guideline is a zero-size helper view, yet bind still requires it, so removing it from the
   * layout makes binding throw.
   */
  @NonNull
  public final Guideline centerView;

  @NonNull
  public final ConstraintLayout clSongDurationByBar;

  private LayoutSongDurationByBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull NumberPicker barPicker, @NonNull TextView barTextView,
      @NonNull Guideline centerView, @NonNull ConstraintLayout clSongDurationByBar) {
    this.rootView = rootView;
    this.barPicker = barPicker;
    this.barTextView = barTextView;
    this.centerView = centerView;
    this.clSongDurationByBar = clSongDurationByBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSongDurationByBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSongDurationByBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView afterwards keeps attaching under this method's
    // control; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_song_duration_by_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSongDurationByBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.barPicker;
      NumberPicker barPicker = ViewBindings.findChildViewById(rootView, id);
      if (barPicker == null) {
        break missingId;
      }

      id = R.id.barTextView;
      TextView barTextView = ViewBindings.findChildViewById(rootView, id);
      if (barTextView == null) {
        break missingId;
      }

      id = R.id.centerView;
      Guideline centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      // This cast runs after the three children are found, so a root of the wrong type is only
      // detected once they are all present.
      ConstraintLayout clSongDurationByBar = (ConstraintLayout) rootView;

      return new LayoutSongDurationByBarBinding((ConstraintLayout) rootView, barPicker, barTextView,
          centerView, clSongDurationByBar);
    }
    // For example, with barTextView absent the block breaks at id = R.id.barTextView and the
    // exception names that resource, while centerView is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
