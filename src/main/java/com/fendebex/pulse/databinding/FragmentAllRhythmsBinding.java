/*
 * Holds direct references to six required child views of the fragment_all_rhythms layout, whose
 * root is a RelativeLayout. Both inflate overloads create the layout and pass its root to bind.
 * bind looks up each child by id in a fixed order and builds the binding only when all of them are
 * found. A missing child ends bind with a NullPointerException naming that id, so removing or
 * renaming an id in the layout fails at bind time.
 */
package com.fendebex.pulse.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.fendebex.pulse.R;
import com.fendebex.pulse.ui.common.views.HeaderView;
import com.fendebex.pulse.ui.common.views.SearchEdittext;

public final class FragmentAllRhythmsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton createSongButton;

  @NonNull
  public final SearchEdittext edtSearch;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final HeaderView headerView;

  @NonNull
  public final RecyclerView songListView;

  @NonNull
  public final View viewShadow;

  /**
   * Private, so the only way to get an instance is through bind, after every view has been found.
   */
  private FragmentAllRhythmsBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton createSongButton, @NonNull SearchEdittext edtSearch,
      @NonNull LinearLayout emptyView, @NonNull HeaderView headerView,
      @NonNull RecyclerView songListView, @NonNull View viewShadow) {
    this.rootView = rootView;
    this.createSongButton = createSongButton;
    this.edtSearch = edtSearch;
    this.emptyView = emptyView;
    this.headerView = headerView;
    this.songListView = songListView;
    this.viewShadow = viewShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAllRhythmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAllRhythmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the new root rather than parent, while still using
    // parent for layout params; attaching happens on the next lines. A null parent with
    // attachToParent true makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_all_rhythms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAllRhythmsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is assigned before each lookup, so after a break it still holds the id that failed. For
    // example, if edtSearch is absent, the message ends with a name of the form
    // package:id/edtSearch. Only the first missing view is reported.
    missingId: {
      id = R.id.createSongButton;
      MaterialButton createSongButton = ViewBindings.findChildViewById(rootView, id);
      if (createSongButton == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      SearchEdittext edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.headerView;
      HeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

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

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new FragmentAllRhythmsBinding((RelativeLayout) rootView, createSongButton, edtSearch,
          emptyView, headerView, songListView, viewShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
