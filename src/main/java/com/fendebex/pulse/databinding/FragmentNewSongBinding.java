/*
 * Holds typed references to the views of the fragment_new_song layout, so callers can reach them
 * without doing their own lookups. Callers either call inflate, which inflates the layout and
 * passes its root to bind, or call bind directly on a view that is already inflated. bind looks up
 * fifteen child views by id in a fixed order and builds the binding only when every one is found.
 * Otherwise it throws and names the first missing id. All public fields are final and are set once
 * in the private constructor.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.library.songs.AnimatedExpandableListView;
import com.fendebex.pulse.ui.library.songs.PlayAnimationView;

public final class FragmentNewSongBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is private and exposed only through getRoot, whose return type
   * narrows the interface's View to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnLoadMetro;

  @NonNull
  public final AppCompatEditText edtSongName;

  @NonNull
  public final AnimatedExpandableListView expandableListView;

  @NonNull
  public final LinearLayout loutContentTop;

  @NonNull
  public final RelativeLayout loutSongView;

  @NonNull
  public final ImageView moreButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final LinearLayout playLayout;

  @NonNull
  public final ConstraintLayout songNameView;

  @NonNull
  public final MaterialTextView tvSongNameCount;

  @NonNull
  public final MaterialTextView tvSongNameView;

  @NonNull
  public final View viewLine;

  @NonNull
  public final View viewOverlay;

  @NonNull
  public final PlayAnimationView viewPlayingAnimation;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private FragmentNewSongBinding(@NonNull RelativeLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnLoadMetro, @NonNull AppCompatEditText edtSongName,
      @NonNull AnimatedExpandableListView expandableListView, @NonNull LinearLayout loutContentTop,
      @NonNull RelativeLayout loutSongView, @NonNull ImageView moreButton,
      @NonNull ImageButton playButton, @NonNull LinearLayout playLayout,
      @NonNull ConstraintLayout songNameView, @NonNull MaterialTextView tvSongNameCount,
      @NonNull MaterialTextView tvSongNameView, @NonNull View viewLine, @NonNull View viewOverlay,
      @NonNull PlayAnimationView viewPlayingAnimation) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnLoadMetro = btnLoadMetro;
    this.edtSongName = edtSongName;
    this.expandableListView = expandableListView;
    this.loutContentTop = loutContentTop;
    this.loutSongView = loutSongView;
    this.moreButton = moreButton;
    this.playButton = playButton;
    this.playLayout = playLayout;
    this.songNameView = songNameView;
    this.tvSongNameCount = tvSongNameCount;
    this.tvSongNameView = tvSongNameView;
    this.viewLine = viewLine;
    this.viewOverlay = viewOverlay;
    this.viewPlayingAnimation = viewPlayingAnimation;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewSongBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewSongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With a parent it still uses that parent to create
    // matching layout params, and it returns the new root rather than the parent, which is what
    // bind needs.
    View root = inflater.inflate(R.layout.fragment_new_song, parent, false);
    // Attaching is done by hand afterwards. Passing true with a null parent fails at addView with
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewSongBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    // Labeled block: any failed lookup breaks out to the throw below and skips construction, so
    // only a run where every view is found reaches the return.
    missingId: {
      id = R.id.btn_delete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first absent view. If both btn_delete and btn_load_metro are missing,
      // the message names btn_delete only.
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_load_metro;
      Button btnLoadMetro = ViewBindings.findChildViewById(rootView, id);
      if (btnLoadMetro == null) {
        break missingId;
      }

      id = R.id.edt_song_name;
      AppCompatEditText edtSongName = ViewBindings.findChildViewById(rootView, id);
      if (edtSongName == null) {
        break missingId;
      }

      id = R.id.expandableListView;
      AnimatedExpandableListView expandableListView = ViewBindings.findChildViewById(rootView, id);
      if (expandableListView == null) {
        break missingId;
      }

      id = R.id.lout_content_top;
      LinearLayout loutContentTop = ViewBindings.findChildViewById(rootView, id);
      if (loutContentTop == null) {
        break missingId;
      }

      id = R.id.lout_song_view;
      RelativeLayout loutSongView = ViewBindings.findChildViewById(rootView, id);
      if (loutSongView == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.playButton;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.playLayout;
      LinearLayout playLayout = ViewBindings.findChildViewById(rootView, id);
      if (playLayout == null) {
        break missingId;
      }

      id = R.id.songNameView;
      ConstraintLayout songNameView = ViewBindings.findChildViewById(rootView, id);
      if (songNameView == null) {
        break missingId;
      }

      id = R.id.tv_song_name_count;
      MaterialTextView tvSongNameCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSongNameCount == null) {
        break missingId;
      }

      id = R.id.tv_song_name_view;
      MaterialTextView tvSongNameView = ViewBindings.findChildViewById(rootView, id);
      if (tvSongNameView == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      id = R.id.view_overlay;
      View viewOverlay = ViewBindings.findChildViewById(rootView, id);
      if (viewOverlay == null) {
        break missingId;
      }

      id = R.id.view_playing_animation;
      PlayAnimationView viewPlayingAnimation = ViewBindings.findChildViewById(rootView, id);
      if (viewPlayingAnimation == null) {
        break missingId;
      }

      // The cast requires the passed root to be a RelativeLayout. Any other root type throws
      // ClassCastException here, after all lookups have succeeded.
      return new FragmentNewSongBinding((RelativeLayout) rootView, btnDelete, btnLoadMetro,
          edtSongName, expandableListView, loutContentTop, loutSongView, moreButton, playButton,
          playLayout, songNameView, tvSongNameCount, tvSongNameView, viewLine, viewOverlay,
          viewPlayingAnimation);
    }
    // Reached only through a break, while id still holds the id of the lookup that failed.
    // getResourceName turns it into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with missing
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
