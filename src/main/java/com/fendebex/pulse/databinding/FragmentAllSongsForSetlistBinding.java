/*
 * Gives typed access to the children of the fragment_all_songs_for_setlist layout, one of which is
 * wrapped in a nested RowSongPickerForSetlistHeaderBinding. inflate creates the layout and calls
 * bind. bind looks up each required child in order and throws a NullPointerException naming the
 * first id it does not find. When all lookups succeed, bind returns a binding whose getRoot is the
 * RelativeLayout root.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SearchEdittext;

public final class FragmentAllSongsForSetlistBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SearchEdittext edtSearch;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RowSongPickerForSetlistHeaderBinding loutSongPickerForSetlist;

  @NonNull
  public final RecyclerView songListView;

  @NonNull
  public final View viewShadow;

  /**
   * Private; bind is the only caller, passing views it has already checked together with the
   * nested binding it built.
   */
  private FragmentAllSongsForSetlistBinding(@NonNull RelativeLayout rootView,
      @NonNull SearchEdittext edtSearch, @NonNull HeaderView headerView,
      @NonNull RowSongPickerForSetlistHeaderBinding loutSongPickerForSetlist,
      @NonNull RecyclerView songListView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.edtSearch = edtSearch;
    this.headerView = headerView;
    this.loutSongPickerForSetlist = loutSongPickerForSetlist;
    this.songListView = songListView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllSongsForSetlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllSongsForSetlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root itself; when attachToParent is
    // true, parent must not be null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_all_songs_for_setlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllSongsForSetlistBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Lookups run in a fixed order, and id always holds the one being tried, so the first absent
    // view decides the reported name; later views are never checked.
    missingId: {
      id = R.id.edtSearch;
      SearchEdittext edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.loutSongPickerForSetlist;
      View loutSongPickerForSetlist = ViewBindings.findChildViewById(rootView, id);
      if (loutSongPickerForSetlist == null) {
        break missingId;
      }
      // The field keeps this nested binding, not the bare view. If
      // RowSongPickerForSetlistHeaderBinding.bind throws, that exception leaves this method
      // directly rather than through the missing-id branch below.
      RowSongPickerForSetlistHeaderBinding binding_loutSongPickerForSetlist = RowSongPickerForSetlistHeaderBinding.bind(loutSongPickerForSetlist);

      id = R.id.songListView;
      RecyclerView songListView = ViewBindings.findChildViewById(rootView, id);
      if (songListView == null) {
        break missingId;
      }

      id = R.id.view_shadow;
      View viewShadow = ViewBindings.findChildViewById(rootView, id);
      if (viewShadow == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new FragmentAllSongsForSetlistBinding((RelativeLayout) rootView, edtSearch, headerView,
          binding_loutSongPickerForSetlist, songListView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
