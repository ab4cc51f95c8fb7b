/*
 * Binds the song-duration-by-time layout, a ConstraintLayout root whose children are two
 * NumberPickers, minPicker and secPicker, each with a TextView, plus two Guidelines and the
 * FrameLayout secPickerParentView. inflate creates the tree and calls bind. bind checks seven
 * child ids in a fixed order and either returns a holder with every field non-null or throws
 * naming the first id it could not find. The root is stored twice, as rootView for getRoot and as
 * clSongDurationByTime.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.shawnlin.numberpicker.NumberPicker;
import com.fendebex.pulse.R;

public final class LayoutSongDurationByTimeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline centerView;

  @NonNull
  public final ConstraintLayout clSongDurationByTime;

  @NonNull
  public final Guideline guideSecond;

  @NonNull
  public final NumberPicker minPicker;

  @NonNull
  public final TextView minTextView;

  @NonNull
  public final NumberPicker secPicker;

  /**
   * Typed as FrameLayout, so the view with this id must be a FrameLayout in the layout, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout secPickerParentView;

  @NonNull
  public final TextView secTextView;

  private LayoutSongDurationByTimeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline centerView, @NonNull ConstraintLayout clSongDurationByTime,
      @NonNull Guideline guideSecond, @NonNull NumberPicker minPicker,
      @NonNull TextView minTextView, @NonNull NumberPicker secPicker,
      @NonNull FrameLayout secPickerParentView, @NonNull TextView secTextView) {
    this.rootView = rootView;
    this.centerView = centerView;
    this.clSongDurationByTime = clSongDurationByTime;
    this.guideSecond = guideSecond;
    this.minPicker = minPicker;
    this.minTextView = minTextView;
    this.secPicker = secPicker;
    this.secPickerParentView = secPickerParentView;
    this.secTextView = secTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSongDurationByTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSongDurationByTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. The addView below runs only when attachToParent is true, which
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.layout_song_duration_by_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSongDurationByTimeBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that the code after it can read the id that caused the
    // break.
    int id;
    missingId: {
      id = R.id.centerView;
      Guideline centerView = ViewBindings.findChildViewById(rootView, id);
      if (centerView == null) {
        break missingId;
      }

      // The root is this container itself. The cast sits between lookups but needs no id, so id
      // still holds R.id.centerView here.
      ConstraintLayout clSongDurationByTime = (ConstraintLayout) rootView;

      id = R.id.guide_second;
      Guideline guideSecond = ViewBindings.findChildViewById(rootView, id);
      if (guideSecond == null) {
        break missingId;
      }

      id = R.id.minPicker;
      NumberPicker minPicker = ViewBindings.findChildViewById(rootView, id);
      if (minPicker == null) {
        break missingId;
      }

      id = R.id.minTextView;
      TextView minTextView = ViewBindings.findChildViewById(rootView, id);
      if (minTextView == null) {
        break missingId;
      }

      id = R.id.secPicker;
      NumberPicker secPicker = ViewBindings.findChildViewById(rootView, id);
      if (secPicker == null) {
        break missingId;
      }

      // secPickerParentView is checked before secTextView, so when both are absent the message
      // names secPickerParentView.
      id = R.id.secPickerParentView;
      FrameLayout secPickerParentView = ViewBindings.findChildViewById(rootView, id);
      if (secPickerParentView == null) {
        break missingId;
      }

      id = R.id.secTextView;
      TextView secTextView = ViewBindings.findChildViewById(rootView, id);
      if (secTextView == null) {
        break missingId;
      }

      return new LayoutSongDurationByTimeBinding((ConstraintLayout) rootView, centerView,
          clSongDurationByTime, guideSecond, minPicker, minTextView, secPicker, secPickerParentView,
          secTextView);
    }
    // getResourceName turns the int id into a readable "package:id/name" string, for example
    // "<package>:id/guide_second" when guideSecond is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
