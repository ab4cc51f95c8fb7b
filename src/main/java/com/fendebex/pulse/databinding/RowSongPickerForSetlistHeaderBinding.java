/*
 * Holds typed references to the views of the row_song_picker_for_setlist_header layout, so callers
 * need no repeated lookups. Either inflate overload builds the view tree and hands it to bind.
 * bind can also be called directly on a view inflated elsewhere; it resolves each required child
 * by ID and fails fast if one is absent. The root must be a RelativeLayout, and it is exposed
 * twice, through getRoot and as listItem.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;

public final class RowSongPickerForSetlistHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout detailsView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout listItem;

  @NonNull
  public final Space middleSpaceView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView numberView;

  @NonNull
  public final TextView rhythmLibrary;

  @NonNull
  public final TextView selectedSetlist;

  private RowSongPickerForSetlistHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout detailsView, @NonNull ImageView imageView,
      @NonNull RelativeLayout listItem, @NonNull Space middleSpaceView, @NonNull TextView nameView,
      @NonNull TextView numberView, @NonNull TextView rhythmLibrary,
      @NonNull TextView selectedSetlist) {
    this.rootView = rootView;
    this.detailsView = detailsView;
    this.imageView = imageView;
    this.listItem = listItem;
    this.middleSpaceView = middleSpaceView;
    this.nameView = nameView;
    this.numberView = numberView;
    this.rhythmLibrary = rhythmLibrary;
    this.selectedSetlist = selectedSetlist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowSongPickerForSetlistHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes produce no layout params, so use the
    // three-argument form when the row goes into a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowSongPickerForSetlistHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout params for the root
    // from the parent, while the adding is left to the next step.
    View root = inflater.inflate(R.layout.row_song_picker_for_setlist_header, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowSongPickerForSetlistHeaderBinding bind(@NonNull View rootView) {
    // id always holds the ID of the latest lookup, so after a break it names the missing view. For
    // example, if detailsView and imageView resolve but middleSpaceView does not, the message
    // reports the middleSpaceView entry.
    int id;
    missingId: {
      id = R.id.detailsView;
      RelativeLayout detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is itself listItem, so this needs no lookup; it throws ClassCastException if the
      // layout's root is not a RelativeLayout.
      RelativeLayout listItem = (RelativeLayout) rootView;

      id = R.id.middleSpaceView;
      Space middleSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (middleSpaceView == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.numberView;
      TextView numberView = ViewBindings.findChildViewById(rootView, id);
      if (numberView == null) {
        break missingId;
      }

      id = R.id.rhythmLibrary;
      TextView rhythmLibrary = ViewBindings.findChildViewById(rootView, id);
      if (rhythmLibrary == null) {
        break missingId;
      }

      id = R.id.selectedSetlist;
      TextView selectedSetlist = ViewBindings.findChildViewById(rootView, id);
      if (selectedSetlist == null) {
        break missingId;
      }

      return new RowSongPickerForSetlistHeaderBinding((RelativeLayout) rootView, detailsView,
          imageView, listItem, middleSpaceView, nameView, numberView, rhythmLibrary,
          selectedSetlist);
    }
    // getResourceName turns the numeric ID into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view ends in an exception, so a binding with some views unset is never
    // returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
